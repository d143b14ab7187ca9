/*
 * Checks that a successful login ends on the main screen with the card table holding only the
 * service's card. It covers two paths: the login form, and the saved-login check screen. Before
 * each path the test stores an AppVersion row with payments on and a stale card. If the stale
 * "9999" entry is still there afterwards, the cards were added to the table rather than replaced.
 * The shared helper waits for the next started activity, then compares the stored last-four
 * digits.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.Card;
import com.Dravoria.TestSupport;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With payments on, logging in replaces the stored cards with the service's. */
@RunWith(RobolectricTestRunner.class)
public class LoginCardsTest {

	@Test
	public void loginAndSavedLoginReplaceCardsWithTheServices() throws Exception {
		TestSupport.freshProcess();
		TestSupport.company("2");
		AppVersion version = new AppVersion();
		// Payments must be on in the stored row, since replacing the cards is what both paths
		// assert.
		version.setIsPayments(true);
		version.save();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Committed before the Login activity is built, so the value is already in place while the
		// screen is set up.
		prefs.edit().putString("LoginMain", "Yes").commit();
		// A card ending "9999" is stored first, so the final check for exactly ["4242"] also
		// proves this one was removed.
		staleCard();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.ET_Telephone)).setText("07700900103");
		((EditText) login.findViewById(R.id.ET_Password)).setText("chloe123");
		// The click only starts the login; its answer comes back asynchronously, which is why the
		// helper polls.
		login.findViewById(R.id.buttonLogin).performClick();
		assertMainScreenWithServiceCards(login);

		// the saved login, checked again when the menu's Login is chosen
		prefs.edit().putString("LoginMain", "Yes").putString("UserID", "103").putString("UserName", "Chloe Reed")
				.putString("EmailAddress", "chloe@example.com").commit();
		staleCard();
		assertMainScreenWithServiceCards(Robolectric.buildActivity(CheckloggedInPrefrences.class).setup().get());
	}

	private static void staleCard() {
		Card card = new Card();
		card.setCardLast4("9999");
		card.save();
	}

	private static void assertMainScreenWithServiceCards(Activity screen) throws InterruptedException {
		// waitFor polls until a start is recorded, because the login answer arrives off the main
		// thread. Peeking leaves the intent queued for getNextStartedActivity on the next line.
		TestSupport.waitFor("the main screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// An exact one-element list: a leftover "9999" means the stale card survived, and a second
		// "4242" means the cards were added twice.
		assertEquals(Arrays.asList("4242"),
				Card.listAll(Card.class).stream().map(Card::getCardLast4).collect(Collectors.toList()));
	}
}
