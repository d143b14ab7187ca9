/*
 * Robolectric tests of the booking confirmation screen with payments on for company "2". setUp
 * saves an AppVersion with payments enabled and seeds pickup, dropoff and fare in the default
 * preferences. Each test opens the screen through open(), which saves the logged-in User first.
 * scan() then answers the card.io request the screen started, so a click on the add-card button
 * must come before each scan() call. serverBooking() reads back what the server recorded for a job
 * number.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Spinner;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.TestSupport;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Payment cards on the booking confirmation screen, with payments on (company 2). */
@RunWith(RobolectricTestRunner.class)
public class ScreenbookingtwoCardsTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		TestSupport.company("2");
		// Payments on is what makes the card spinner and add-card button appear.
		// ScreenbookingtwoTest saves a default AppVersion and expects both hidden.
		AppVersion version = new AppVersion();
		version.setIsPayments(true);
		version.save();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// commit() writes synchronously, so the values are in place before the activity reads them
		// in open().
		prefs.edit().putString("PickupAddress", "Cannon Street, London").putString("DropoffAddress", "Strand, London")
				.putString("Fare", "9.80").commit();
	}

	@Test
	public void addedCardIsListedAndPaysForTheBooking() throws Exception {
		Screenbookingtwo screen = open("101", "Alice Walker", "07700900101");
		Spinner cards = (Spinner) screen.findViewById(R.id.creditcards);
		// card.io reports an expired card without expiry: the service refuses it, nothing is stored
		screen.findViewById(R.id.btn_addcards).performClick();
		scan(screen, "5555 5555 5555 4444", 1, 2020);
		screen.findViewById(R.id.btn_addcards).performClick();
		// Two years past the current year keeps this card unexpired whenever the test runs.
		scan(screen, "4111 1111 1111 1111", 12, Calendar.getInstance().get(Calendar.YEAR) + 2);
		// Two entries means the placeholder plus the one accepted card; the refused scan added
		// none.
		TestSupport.waitFor("the added card listed", () -> cards.getCount() == 2);
		assertEquals("Select Credit Card", cards.getItemAtPosition(0));
		// The label shows only the card's last four digits.
		assertEquals("xxx... .. 1111", cards.getItemAtPosition(1));
		List<Card> stored = Card.listAll(Card.class);
		// Only the accepted card is stored locally.
		assertEquals(1, stored.size());

		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		// Booking finishes asynchronously; the empty default keeps the wait going until a job
		// number is saved.
		TestSupport.waitFor("the job number", () -> !prefs.getString("JobNumber", "").isEmpty());
		assertEquals(CabTrackFinal.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		Map<String, String> booking = serverBooking(prefs.getString("JobNumber", ""));
		// The booking carries the stored card's id, as a string, as the card to charge.
		assertEquals(String.valueOf(stored.get(0).getCardId()), booking.get("CardForPayment"));
		assertEquals("Credit Card", booking.get("PaymentMode"));
	}

	@Test
	public void creditCardWithoutCardOpensScanAndCashHidesCards() throws Exception {
		// User 103's cards come from the service, so the test waits for more than the placeholder
		// before selecting.
		Screenbookingtwo screen = open("103", "Chloe Reed", "07700900103");
		Spinner cards = (Spinner) screen.findViewById(R.id.creditcards);
		TestSupport.waitFor("the service's cards listed", () -> cards.getCount() > 1);
		cards.setSelection(0);
		// Selecting the placeholder at index 0 stores "0" as the chosen card.
		TestSupport.waitFor("the placeholder chosen", () -> prefs.getString("CreditCardForPayment", "").equals("0"));
		// With no real card chosen, confirming starts a card.io scan instead of a booking.
		screen.findViewById(R.id.buttonconfirmbooking).performClick();
		assertEquals(CardIOActivity.class.getName(),
				shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

		screen.findViewById(R.id.radioButtonCash).performClick();
		// Cash hides the spinner as INVISIBLE, not GONE, so the layout keeps its space.
		assertEquals(View.INVISIBLE, cards.getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.btn_addcards).getVisibility());
	}

	@Test
	public void refusedCardEndsTheWait() throws Exception {
		Screenbookingtwo screen = open("101", "Alice Walker", "07700900101");
		screen.findViewById(R.id.btn_addcards).performClick();
		scan(screen, "5555 5555 5555 4444", 1, 2020); // expired: the service answers an error
		// The dialog must close even when the service refuses the card, or the screen would wait
		// forever.
		TestSupport.waitFor("the progress dialog dismissed", () -> !screen.progressDialog.isShowing());
	}

	private static Screenbookingtwo open(String id, String name, String telephone) {
		User user = new User();
		user.setUserId(id);
		user.setUserName(name);
		user.setTelePhoneNo(telephone);
		user.save();
		Location pickup = new Location(LocationManager.GPS_PROVIDER);
		pickup.setLatitude(51.5113);
		pickup.setLongitude(-0.0904);
		// The pickup Location travels as a Parcelable extra alongside the route text the screen is
		// started with.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Screenbookingtwo.class)
				.putExtra(Intent.EXTRA_TEXT, "Cannon Street, London|MainActivity!!Strand, London").putExtra("pickup", pickup);
		// setup() takes the activity through create, start and resume, so its views and listeners
		// are ready when it returns.
		return Robolectric.buildActivity(Screenbookingtwo.class, intent).setup().get();
	}

	/** Answers the card.io scan the screen started with the card. */
	private static void scan(Activity screen, String number, int month, int year) {
		// This takes the pending request off the queue, so each call answers exactly one add-card
		// click.
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CardIOActivity.class.getName(), started.intent.getComponent().getClassName());
		Intent result = new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
				new CreditCard(number.replace(" ", ""), month, year, "123", null, null));
		// receiveResult() is given the started intent so Robolectric can match it to its request
		// code. The scanned number is passed with spaces stripped.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, result);
	}

	/** The booking as the stub server (started outside the sandbox) stored it. */
	@SuppressWarnings("unchecked")
	private static Map<String, String> serverBooking(String job) throws Exception {
		// StubServer is loaded through the system class loader. The sandbox loader would make its
		// own copy with empty static state.
		Field bookings = ClassLoader.getSystemClassLoader().loadClass("StubServer").getDeclaredField("bookings");
		bookings.setAccessible(true);
		// The field is static, hence get(null). An unknown job number gives null.
		return ((Map<String, Map<String, String>>) bookings.get(null)).get(job);
	}
}
