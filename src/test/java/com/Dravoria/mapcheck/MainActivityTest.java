/*
 * Drives the main map screen under Robolectric against the local booking service. The tests cover
 * the address and cab markers shown for the device fix, the version check's stored flags, cab
 * selection, the menu, and direct marker updates. setUp gives each test a fresh process with the
 * device at Trafalgar Square. start stores an AppVersion row with ShowCars on and waits for the
 * address; startWithCabs also waits for cab markers. Cab markers are told apart from the pickup
 * marker by their snippet, whose first "|" field is the driver id, and the expected ids are read
 * from the drivers file the service serves.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.TestSupport;
import com.Dravoria.Threads.VersionCheck;
import com.Dravoria.Util.ServiceURLS;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The main map screen against the stub server, the device at Trafalgar Square unless told. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The address expected for the fix set in setUp; it is compared with the Textlocation text and
	 * with the booking intent's extra.
	 */
	private static final String TRAFALGAR = "Trafalgar Square, London WC2N 5DN, UK";
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		TestSupport.deviceAt(51.50809, -0.12804);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void opensOnTheFixWithItsAddressAndTheCabsNearItAndRefreshesThem() throws Exception {
		MainActivity activity = startWithCabs(new Intent());
		assertEquals(TRAFALGAR, text(activity, R.id.Textlocation));
		// The latitude matches setUp's fix to within 1e-6, so the screen took the device fix as
		// its location.
		assertEquals(51.50809, activity.location.getLatitude(), 1e-6);
		// A null seating selects every company 1 driver.
		Set<String> near = driversOfCompany1(null);
		assertEquals(near, cabIds(activity));
		for (Marker cab : activity.map.getMarkers()) {
			assertEquals(R.drawable.bluecar, cab.getIcon().getResourceId());
		}
		// Runs the main-thread work scheduled within the next minute, which includes the timed cab
		// refresh. The refreshed markers arrive from a worker thread, so the next line polls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// The drivers have not moved, so the refreshed set must equal the first one.
		TestSupport.waitFor("the refreshed cabs", () -> cabIds(activity).equals(near));
	}

	@Test
	public void versionCheckStoresTheServersFlagsAndAnnouncesANewerVersion() throws Exception {
		TestSupport.company("3");
		// flags an earlier run stored, both unlike company 3's
		AppVersion earlier = new AppVersion();
		earlier.setIsPayments(true);
		earlier.save();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor("the new-version message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Version 3.4 is available. Please update the app to keep booking.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		List<AppVersion> stored = AppVersion.listAll(AppVersion.class);
		// Exactly one row: the check replaces the stored row instead of adding a second one.
		assertEquals(1, stored.size());
		assertFalse(stored.get(0).isPayments());
		assertTrue(stored.get(0).isShowcars());
	}

	@Test
	public void aVersionCheckThatFailsIsTriedAgainAndAnAnswerWithNoVersionNumberIsStoredAsNone() throws Exception {
		// the service fails once (500), then answers without a version number; no version is stored yet
		Deque<String> answers = new ArrayDeque<>(List.of("", "[{\"AndroidAppVersion\":\"\",\"ShowCars\":true}]"));
		// Port 0 lets the system pick a free port, which is then read back through getAddress to
		// build the endpoint.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = answers.isEmpty() ? new byte[0] : answers.poll().getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that no response body follows.
			exchange.sendResponseHeaders(body.length == 0 ? 500 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String endpoint = ServiceURLS.cabsnapperEndPoint;
		// The endpoint is a static field shared by every test, so it is saved here and restored in
		// the finally block.
		ServiceURLS.cabsnapperEndPoint = "http://localhost:" + server.getAddress().getPort() + "/";
		try {
			// The activity is built but not set up, so only this direct VersionCheck.Start call
			// reaches the test server.
			VersionCheck.Start(Robolectric.buildActivity(MainActivity.class).get());
			TestSupport.waitFor("the stored version", () -> !AppVersion.listAll(AppVersion.class).isEmpty());
		} finally {
			ServiceURLS.cabsnapperEndPoint = endpoint;
			server.stop(0);
		}
		AppVersion stored = AppVersion.listAll(AppVersion.class).get(0);
		// The empty "AndroidAppVersion" string is stored as 0.0.
		assertEquals(0.0, stored.getAppVersion(), 0);
		assertTrue(stored.isShowcars());
	}

	@Test
	public void searchWithASeatingShowsOnlyCabsOfThatSeating() throws Exception {
		MainActivity activity = startWithCabs(new Intent());
		// Set after the screen has started, so only the search click picks the seating up.
		prefs.edit().putString("ShowCabSeating", "6 Seater").commit();
		activity.findViewById(R.id.btnsearchcab).performClick();
		TestSupport.waitFor("the cabs", () -> !cabIds(activity).isEmpty());
		// Expected: only company 1 drivers whose seating field (index 8) is "6 Seater".
		assertEquals(driversOfCompany1("6 Seater"), cabIds(activity));
	}

	@Test
	public void tappingACabShowsItsDetailsAndArrivalTime() throws Exception {
		MainActivity activity = startWithCabs(new Intent());
		// The snippet prefix "203|" selects driver 203's marker.
		Marker cab = activity.map.getMarkers().stream().filter(m -> m.getSnippet().startsWith("203|")).findFirst().get();
		activity.map.clickMarker(cab);
		// The tapped cab's icon changes from bluecar to greencar.
		assertEquals(R.drawable.greencar, cab.getIcon().getResourceId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Tappanel2).getVisibility());
		assertEquals("Ahmed K.", text(activity, R.id.TV_Dname));
		assertEquals("Ford Galaxy", text(activity, R.id.TV_Mname));
		// 2.4 km from the pickup at 20 km/h
		assertTrue(activity.MD.dialog.isShowing());
		// 2.4 km at 20 km/h is 0.12 h, or 7.2 minutes, shown as "8 mins", so the time is rounded
		// up.
		assertEquals("8 mins", ((TextView) activity.MD.dialog.findViewById(R.id.TV_maindialog)).getText().toString());
		// The tap stores the driver and company ids, and the cab's details joined by "||", in the
		// default preferences.
		assertEquals("203", prefs.getString("DriverID", ""));
		assertEquals("1", prefs.getString("CompanyID", ""));
		assertEquals("Ahmed Khan||Central Cars||6 Seater||Bronze||3.5||2||LR17 KHN||Ahmed K.||Ford Galaxy||Central Cars London",
				prefs.getString("CabResult", ""));
	}

	@Test
	public void lockButtonSwitchesTheMapGestures() throws Exception {
		// start is enough here, because the gesture lock does not depend on any cabs.
		MainActivity activity = start(new Intent());
		UiSettings ui = activity.map.getUiSettings();
		// The first click turns all four gestures off and the second turns them back on, so the
		// button toggles.
		activity.findViewById(R.id.imglock).performClick();
		assertFalse(ui.isScrollGesturesEnabled() || ui.isZoomGesturesEnabled() || ui.isRotateGesturesEnabled()
				|| ui.isTiltGesturesEnabled());
		activity.findViewById(R.id.imglock).performClick();
		assertTrue(ui.isScrollGesturesEnabled() && ui.isZoomGesturesEnabled() && ui.isRotateGesturesEnabled()
				&& ui.isTiltGesturesEnabled());
	}

	@Test
	public void menuBookJourneyBooksDirectFromThePickup() throws Exception {
		MainActivity activity = startWithCabs(new Intent());
		activity.findViewById(R.id.titlebarbuttonmenu).performClick();
		// Item 0 of the menu dialog is "Book Journey".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent booking = shadowOf(activity).getNextStartedActivity();
		assertEquals(Screenbookingone.class.getName(), booking.getComponent().getClassName());
		// The booking intent carries the address and the name of the screen it came from, joined
		// by "|".
		assertEquals(TRAFALGAR + "|MainActivity", booking.getStringExtra(Intent.EXTRA_TEXT));
		Location pickup = booking.getParcelableExtra("location");
		assertEquals(-0.12804, pickup.getLongitude(), 1e-6);
		// "Yes" marks the booking as started from the pickup with cabs near; the no-cab path below
		// stores "No" instead.
		assertEquals("Yes", prefs.getString("DitrectBooking", ""));
	}

	@Test
	public void addressFromAddressSearchBecomesThePickup() throws Exception {
		// The "|addresssearchautocomplete" suffix makes the screen geocode the address and use it
		// as the location instead of the device fix.
		Intent search = new Intent().putExtra(Intent.EXTRA_TEXT, "King's Cross Station|addresssearchautocomplete");
		MainActivity activity = start(search);
		// King's Cross to within 1e-5, not the Trafalgar Square fix.
		assertEquals(51.53084, activity.location.getLatitude(), 1e-5);
		assertEquals(-0.12325, activity.location.getLongitude(), 1e-5);
	}

	@Test
	public void rejectedDriverIsLeftOff() throws Exception {
		// With Rejected "Yes" and rejectedDriver "201", driver 201's marker must be left off while
		// every other company 1 cab is shown.
		prefs.edit().putString("Rejected", "Yes").putString("rejectedDriver", "201").putString("DriverID", "201").commit();
		MainActivity activity = startWithCabs(new Intent());
		Set<String> others = driversOfCompany1(null);
		others.remove("201");
		assertEquals(others, cabIds(activity));
	}

	@Test
	public void noCabNearPromptsForABookingThatIsNotDirect() throws Exception {
		// no cab near: company 1 has no van
		prefs.edit().putString("ShowCabSeating", "Van").commit();
		MainActivity activity = start(new Intent());
		TestSupport.waitFor("no cab", () -> activity.tv1.getText().toString().equals("Press menu to book job"));
		// One more second of main-looper time lets the menu dialog show before the latest dialog
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Book Journey", shadowOf(menu).getItems()[0].toString());
		// The no-cab path stores "yes" here, and choosing Book Journey then stores a booking that
		// is not direct.
		assertEquals("yes", prefs.getString("BookingIfNoCab", ""));
		shadowOf(menu).clickOnItem(0);
		assertEquals("No", prefs.getString("DitrectBooking", ""));
	}

	@Test
	public void exitAskedForEndsTheScreenAndResetsTheBooking() throws Exception {
		// All three flags are "Yes", so the assertions can show that startup resets each of them
		// to "No".
		prefs.edit().putString("Exit", "Yes").putString("Rejected", "Yes").putString("DitrectBooking", "Yes").commit();
		// start is not used: the screen finishes during setup, so no address would ever appear.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals("No", prefs.getString("Exit", ""));
		assertEquals("No", prefs.getString("Rejected", ""));
		assertEquals("No", prefs.getString("DitrectBooking", ""));
	}

	@Test
	public void tappingACabAfterDraggingTheMapWithNoDeviceFixShowsItsDialog() throws Exception {
		// With no last known location there is no device fix, so the cabs can only come from the
		// camera position.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		AppVersion earlier = new AppVersion();
		earlier.setIsShowcars(true);
		earlier.save();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Centres the map on Trafalgar Square at zoom 14; the cab search follows this camera move.
		activity.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.50809, -0.12804), 14));
		TestSupport.waitFor("the cabs", () -> !cabIds(activity).isEmpty());
		// The first marker with a snippet is a cab, because the pickup marker has none.
		activity.map.clickMarker(activity.map.getMarkers().stream().filter(m -> m.getSnippet() != null).findFirst().get());
		assertTrue(activity.MD.dialog.isShowing());
	}

	/**
	 * The 411dp-wide screen and native graphics give real text measurement, so the widths and
	 * positions in the bar can be checked against the window width.
	 */
	@Test
	@Config(qualifiers = "w411dp-h731dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withACabSelectedTheBarKeepsItsStarsAndMenuOnTheScreen() throws Exception {
		MainActivity activity = startWithCabs(new Intent());
		// the longest names in the data
		activity.map.clickMarker(activity.map.getMarkers().stream().filter(m -> m.getSnippet() != null && m.getSnippet().startsWith("204|")).findFirst().get());
		// 100 ms of main-looper time lets the layout settle after the selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		int screenWidth = activity.getWindow().getDecorView().getWidth();
		for (int id : new int[] { R.id.imageView1, R.id.TV_Dname, R.id.ratingBar, R.id.titlebarbuttonmenu }) {
			View view = activity.findViewById(id);
			int[] at = new int[2];
			view.getLocationOnScreen(at);
			// Each view must be shown and have a width, and its right edge, x plus width, must not
			// pass the window's width.
			assertTrue(view.isShown() && view.getWidth() > 0 && at[0] + view.getWidth() <= screenWidth);
		}
		activity.findViewById(R.id.titlebarbuttonmenu).performClick();
		// The menu button still opens the menu with the long names on show.
		assertEquals("Book Journey", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
	}

	@Test
	public void aTappedCabStaysSelectedWhileTheDeviceReportsTheSamePosition() throws Exception {
		MainActivity activity = startWithCabs(new Intent());
		Marker before = activity.map.getMarkers().get(0);
		// the first fix centres the map once more
		reportFix();
		// The marker captured earlier is gone once the first fix recentres the map, so the cab
		// lookup has run again before a cab is tapped.
		TestSupport.waitFor("the cabs at the first fix", () -> !activity.map.getMarkers().contains(before) && !cabIds(activity).isEmpty());
		Marker cab = activity.map.getMarkers().stream().filter(m -> m.getSnippet() != null).findFirst().get();
		activity.map.clickMarker(cab);
		// Ten same-position fixes, one second of looper time apart. Each sleep gives worker
		// threads time to answer.
		for (int second = 0; second < 10; second++) {
			reportFix();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.MD.dialog.isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.Tappanel2).getVisibility());
		// The very same Marker object is still on the map and still green, so repeated fixes at
		// the same position neither redraw nor deselect the cab.
		assertTrue(activity.map.getMarkers().contains(cab));
		assertEquals(R.drawable.greencar, cab.getIcon().getResourceId());
	}

	@Test
	public void aFirstCameraUpdateBeforeTheVersionAnswerPromptsNothingAndTheFirstFixShowsTheCabs() throws Exception {
		// hold the version check (and the address lookup) until the first camera update has run
		List<Runnable> held = new ArrayList<>();
		// The overridden executor collects each AsyncTask in held instead of running it, so the
		// screen starts with the version check and the address lookup paused.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The default executor is restored before the held tasks are released, so tasks started
		// later run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The held tasks now run on the thread pool, after the first camera update has already run
		// without the version answer.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		TestSupport.waitFor("the version answer and the address", () -> AppVersion.listAll(AppVersion.class).get(0).isShowcars()
				&& !text(activity, R.id.Textlocation).equals("Locating ......."));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Press menu to book job", activity.tv1.getText().toString());
		// "no" together with the absence of any dialog shows that the early camera update did not
		// prompt for a no-cab booking.
		assertEquals("no", prefs.getString("BookingIfNoCab", ""));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// A fix that arrives after the flags are stored must bring up the cabs.
		reportFix();
		TestSupport.waitFor("the cabs", () -> !cabIds(activity).isEmpty());
	}

	@Test
	@Config(qualifiers = "de")
	public void thePointSavedBeforeAnAddressSearchComesBackWhereNumbersTakeADecimalComma() throws Exception {
		// Tapping the search icon saves the current point before the screen leaves for the address
		// search.
		start(new Intent()).findViewById(R.id.btniconsearch).performClick();
		// back from the search, the device now elsewhere
		TestSupport.deviceAt(51.52821, -0.13366);
		// The "|AddressSearchEdit" suffix marks a return from the search.
		MainActivity back = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra(Intent.EXTRA_TEXT, "Trafalgar|AddressSearchEdit")).setup().get();
		assertEquals(51.50809, back.location.getLatitude(), 1e-6);
	}

	@Test
	public void aCabThatMovesKeepsItsMarkerThroughLaterUpdates() throws Exception {
		MainActivity activity = mapWithoutFix();
		// UpdateMarker is fed entries directly; mapWithoutFix keeps the screen's own updates from
		// changing the markers between calls.
		UpdateMarker update = new UpdateMarker(activity);
		update.updateMarker(cab("901", "51.501 -0.121"));
		// The same id at a new position: marker() also checks that there is still only one marker
		// for the cab.
		update.updateMarker(cab("901", "51.502 -0.122"));
		assertEquals(51.502, marker(activity, "901").getPosition().latitude, 1e-9);
		update.updateMarker(cab("901", "51.503 -0.123"));
		assertEquals(51.503, marker(activity, "901").getPosition().latitude, 1e-9);
	}

	@Test
	public void aCabThatLeavesLosesItsMarkerWhenMoreCabsCome() throws Exception {
		MainActivity activity = mapWithoutFix();
		UpdateMarker update = new UpdateMarker(activity);
		update.updateMarker(cab("901", "51.501 -0.121") + "|" + cab("902", "51.502 -0.122"));
		// The second answer lacks 902 and has more cabs than the first; 902's marker must go and
		// 904's must appear.
		update.updateMarker(cab("901", "51.501 -0.121") + "|" + cab("903", "51.503 -0.123") + "|" + cab("904", "51.504 -0.124"));
		assertNull(marker(activity, "902"));
		assertEquals(51.504, marker(activity, "904").getPosition().latitude, 1e-9);
	}

	@Test
	public void aFirstAnswerWithABadEntryPutsTheWaitAwayAndLaterAnswersStillMoveTheCabs() throws Exception {
		MainActivity activity = mapWithoutFix();
		// An animation and a visible counter stand for the wait that the first answer has to put
		// away.
		activity.startAnimation = new AnimationDrawable();
		activity.imgcounter.setVisibility(View.VISIBLE);
		UpdateMarker update = new UpdateMarker(activity);
		// the second entry has no icon path
		update.updateMarker(cab("901", "51.501 -0.121") + "|x,(51.502 -0.122),x,x,x,x,x,902,1");
		assertEquals(View.GONE, activity.imgcounter.getVisibility());
		// A later answer must still move 901 and add 903 after the bad entry.
		update.updateMarker(cab("901", "51.505 -0.125") + "|" + cab("903", "51.503 -0.123"));
		assertEquals(51.505, marker(activity, "901").getPosition().latitude, 1e-9);
		assertEquals(51.503, marker(activity, "903").getPosition().latitude, 1e-9);
	}

	/** The map screen with cars shown and no device fix, so no cab update of its own runs. */
	private static MainActivity mapWithoutFix() {
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		AppVersion shown = new AppVersion();
		shown.setIsShowcars(true);
		shown.save();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A cab entry as UpdateMarker reads it: "lat lng" in field 1, the icon in 3, the key in 7 and 8. */
	private static String cab(String id, String latLng) {
		// For example, cab("901", "51.501 -0.121") gives "x,(51.501 -0.121),x,'img/cars/blue
		// car.png',x,x,x,901,1", whose marker snippet is "901|1".
		return "x,(" + latLng + "),x,'img/cars/blue car.png',x,x,x," + id + ",1";
	}

	/** The one marker of that cab on the map, or null. */
	private static Marker marker(MainActivity activity, String id) {
		// Matches the whole snippet as id + "|1", so "901" cannot match a marker for "9012".
		List<Marker> found = activity.map.getMarkers().stream().filter(m -> (id + "|1").equals(m.getSnippet()))
				.collect(Collectors.toList());
		// Fails the test if a cab has more than one marker.
		assertTrue(found.size() <= 1);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The device reports its last known position again, as a new fix. */
	private static void reportFix() {
		// A copy of the last known location with the current elapsed time, so it counts as a new
		// fix and not a repeat.
		Location fix = new Location(locationManager().getLastKnownLocation(LocationManager.GPS_PROVIDER));
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(fix);
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Starts the screen with the flags an earlier run stored (ShowCars on: on a first run the cab
	 * update may read the default row before the version check lands) and waits for the address.
	 */
	private MainActivity start(Intent intent) throws Exception {
		AppVersion earlier = new AppVersion();
		earlier.setIsShowcars(true);
		earlier.save();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// "Locating ......." stays until the address lookup answers.
		TestSupport.waitFor("the address", () -> !text(activity, R.id.Textlocation).equals("Locating ......."));
		return activity;
	}

	private MainActivity startWithCabs(Intent intent) throws Exception {
		MainActivity activity = start(intent);
		TestSupport.waitFor("the cabs", () -> !cabIds(activity).isEmpty());
		return activity;
	}

	/** Driver ids of the cab markers (the pickup marker has no snippet). */
	private static Set<String> cabIds(MainActivity activity) {
		// The driver id is the part of the snippet before the first "|", which is escaped because
		// split takes a regex. A TreeSet makes the comparison ignore order and duplicates.
		return activity.map.getMarkers().stream().filter(m -> m.getSnippet() != null)
				.map(m -> m.getSnippet().split("\\|")[0]).collect(Collectors.toCollection(TreeSet::new));
	}

	/** Company 1's drivers in the stub server's data, all near Trafalgar Square; seating null for any. */
	private static Set<String> driversOfCompany1(String seating) throws Exception {
		// Lines starting with "#" are skipped. Field 0 is the driver id, field 1 the company and
		// field 8 the seating.
		return Files.readAllLines(Paths.get("stubs/server/drivers.txt")).stream().filter(l -> !l.startsWith("#"))
				.map(l -> l.split("\\|")).filter(f -> f[1].equals("1") && (seating == null || f[8].equals(seating)))
				.map(f -> f[0]).collect(Collectors.toCollection(TreeSet::new));
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
