/*
 * Tests AddressSearch under Robolectric: typed text brings suggestions from the stub server,
 * favourites come from the preferences, and the use-this-address button hands the text to
 * MainActivity. Each test starts from a fresh process with the screen already built.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {
	/**
	 * Built anew before each test.
	 */
	AddressSearch screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		screen = Robolectric.buildActivity(AddressSearch.class).setup().get();
	}

	@Test
	public void typedTextGetsThePlacesTheServerSuggests() throws Exception {
		// Uses ScreenbookingoneTest's typing helper, which brings the server call.
		ScreenbookingoneTest.type(screen.textView, "kings");
		// The suggestions arrive asynchronously; the server returns exactly one place for this
		// text.
		TestSupport.waitFor("suggestions", () -> screen.adapter.getCount() == 1);
		assertEquals("King's Cross Station, Euston Rd, London N1 9AL, UK", screen.adapter.getItem(0));
	}

	@Test
	public void favouritesFillTheTextOrAreMissing() {
		// With no Fav keys stored, a toast appears in place of a list.
		screen.findViewById(R.id.TV_PickupAddressfav).performClick();
		assertEquals("No Favourite Address", ShadowToast.getTextOfLatestToast());

		// Only slots 2 and 5 are filled; the list shows just these two, in slot order, so item 1
		// is slot 5.
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("Fav2", "Waterloo Station")
				.putString("Fav5", "Euston Station").commit();
		screen.findViewById(R.id.TV_PickupAddressfav).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, list.getListView().getCount());
		shadowOf(list).clickOnItem(1);
		assertEquals("Euston Station", screen.textView.getText().toString());
	}

	@Test
	public void useThisAddressSendsTheTextToTheMap() {
		screen.findViewById(R.id.buttonusethisaddress).performClick();
		// An empty text field gives a toast and starts nothing.
		assertEquals("Enter Address", ShadowToast.getTextOfLatestToast());

		screen.textView.setText("Tower of London");
		screen.findViewById(R.id.buttonusethisaddress).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The text goes out with a tag after "|" that names where it came from.
		assertEquals("Tower of London|addresssearchautocomplete", next.getStringExtra(Intent.EXTRA_TEXT));
	}
}
