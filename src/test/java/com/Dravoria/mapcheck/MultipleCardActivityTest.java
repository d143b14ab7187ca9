/*
 * Covers the card-adding screen. On setup it starts a card.io scan for a result. A scanned card is
 * posted to the service and followed by a login that stores the user's cards, the User row and the
 * user's name. The screen then starts MainActivity. setUp gives each test a fresh process, company
 * 2 and an AppVersion row with payments on; the tests vary the stored user, the login preferences
 * and the endpoint.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.OrmModel.User;
import com.Dravoria.TestSupport;
import com.Dravoria.Util.ServiceURLS;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Adding a card from its own screen: card.io, the Stripe token service, then the login with cards. */
@RunWith(RobolectricTestRunner.class)
public class MultipleCardActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		TestSupport.company("2");
		AppVersion version = new AppVersion();
		version.setIsPayments(true);
		version.save();
	}

	@Test
	public void scannedCardIsSavedAndTheUsersCardsStored() throws Exception {
		User user = new User();
		user.setUserId("102");
		user.setTelePhoneNo("07700900102");
		user.save();
		MultipleCardActivity screen = Robolectric.buildActivity(MultipleCardActivity.class).setup().get();
		// The screen starts the scan for a result by itself during setup.
		IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());

		// a cancelled scan brings no card: nothing is sent
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_CANCELED, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		// The scan intent is still the next started activity, so the cancel started nothing new.
		assertSame(scan.intent, shadowOf(screen).peekNextStartedActivity());
		assertEquals(Collections.emptyList(), Card.listAll(Card.class));

		// The expiry is three years ahead, so the card is never expired whenever the test runs;
		// its last four digits are "4444".
		CreditCard card = new CreditCard("5555555555554444", 11, Calendar.getInstance().get(Calendar.YEAR) + 3, "321",
				null, null);
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
		// Waits for any start other than the scan intent, which comes only after the post and the
		// login.
		TestSupport.waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != scan.intent);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		List<String> last4 = Card.listAll(Card.class).stream().map(Card::getCardLast4).collect(Collectors.toList());
		assertEquals(Arrays.asList("4444"), last4);
		// One User row: the login updates the stored user instead of adding another.
		assertEquals(1, User.listAll(User.class).size());
		assertEquals("Brian Cole",
				PreferenceManager.getDefaultSharedPreferences(screen).getString("UserName", ""));
	}

	@Test
	public void aCardPostThatFailsIsSentAgain() throws Exception {
		storeBrian();
		MultipleCardActivity screen = Robolectric.buildActivity(MultipleCardActivity.class).setup().get();
		String endpoint = ServiceURLS.cabsnapperEndPoint;
		// Rewrites the static endpoint so the first post gets a 404.
		ServiceURLS.cabsnapperEndPoint = endpoint.replace("/stage/", "/down/"); // the server answers 404 there
		AtomicInteger tasks = new AtomicInteger();
		// Counts every AsyncTask and restores the endpoint just before the second one, the resend,
		// runs. Each task still runs on the thread pool.
		ShadowPausedAsyncTask.overrideExecutor(task -> { // back for the second call
			if (tasks.incrementAndGet() == 2) {
				ServiceURLS.cabsnapperEndPoint = endpoint;
			}
			AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		});
		try {
			scanCardAndExpectTheMap(screen);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
			ServiceURLS.cabsnapperEndPoint = endpoint;
		}
		assertEquals("4444", Card.listAll(Card.class).get(0).getCardLast4());
	}

	@Test
	public void aCardAddedWithNoStoredUserEndsOnTheMapThoughTheStoredLoginFails() throws Exception {
		// Brian is not active yet: the login answers "Not Active", the card service his details
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("TelephoneNumber", "07700900102").putString("Password", "brian123").commit();
		scanCardAndExpectTheMap(Robolectric.buildActivity(MultipleCardActivity.class).setup().get());
		// The User row is created from the card service's answer, since the login fails.
		assertEquals("07700900102", User.listAll(User.class).get(0).getTelePhoneNo());
	}

	@Test
	public void scannedCardWithNoStoredAppVersionRecordStoresTheUser() throws Exception {
		// With no AppVersion row, the user must still be stored.
		AppVersion.deleteAll(AppVersion.class); // first run: MainActivity has not stored it yet
		storeBrian();
		MultipleCardActivity screen = Robolectric.buildActivity(MultipleCardActivity.class).setup().get();
		scanCard(screen);
		// Waits for the name in the preferences, not for the next screen.
		TestSupport.waitFor("the user's details", () -> "Brian Cole"
				.equals(PreferenceManager.getDefaultSharedPreferences(screen).getString("UserName", "")));
		assertEquals(1, User.listAll(User.class).size());
	}

	private static void storeBrian() {
		User user = new User();
		user.setUserId("102");
		user.setTelePhoneNo("07700900102");
		user.save();
	}

	/** card.io hands back a scanned card. */
	private static IntentForResult scanCard(MultipleCardActivity screen) {
		IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		CreditCard card = new CreditCard("5555555555554444", 11, Calendar.getInstance().get(Calendar.YEAR) + 3, "321",
				null, null);
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
		return scan;
	}

	private static void scanCardAndExpectTheMap(MultipleCardActivity screen) throws Exception {
		IntentForResult scan = scanCard(screen);
		TestSupport.waitFor("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != scan.intent);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
