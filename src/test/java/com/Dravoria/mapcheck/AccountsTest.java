/*
 * Drives the account screens (Login, Register, RegCode, SendRegcode, CheckloggedInPrefrences and
 * SmsReceiver) against the stub server under Robolectric. It checks the alerts, toasts,
 * preferences, User rows and next started activities each path leaves behind. Every test starts
 * from a fresh process with one AppVersion row saved, and each test instance draws its own random
 * telephone number, so registrations already held by the server do not collide. Helpers register
 * users straight at the server through plain URL reads, fill in and click the screens' fields, and
 * build SMS-DELIVER PDUs for the receiver. serviceDownForTask changes the static endpoint and the
 * AsyncTask executor so that one background call fails, and the @After method puts both back.
 */
package com.Dravoria.mapcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.widget.EditText;

import com.Dravoria.ExpressCars.R;
import com.Dravoria.OrmModel.AppVersion;
import com.Dravoria.OrmModel.User;
import com.Dravoria.TestSupport;
import com.Dravoria.Threads.LoginCallRegcode;
import com.Dravoria.Util.ServiceURLS;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Accounts: login, register, activation code, send code, activation SMS, stored login. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/** Active in stubs/server/users.txt; no test changes it. */
	private static final String ALICE = "07700900101";
	/**
	 * Shared by all instances; only freshNumber draws from it.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * JUnit builds a new instance for each test, so each test gets its own number that no earlier
	 * registration used.
	 */
	private final String number = freshNumber();
	/**
	 * Read when the instance is built, before any test changes the static, so serviceBack and the
	 * prefs rewrite in serviceDownForTask can restore the real address.
	 */
	private final String endpoint = ServiceURLS.cabsnapperEndPoint;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		new AppVersion().save(); // the row MainActivity keeps: company 1, payments off
	}

	@After
	public void serviceBack() {
		// Runs after every test, and also from inside serviceDownForTask's executor, so a swapped
		// endpoint never outlives the test that swapped it.
		ServiceURLS.cabsnapperEndPoint = endpoint;
		// Drops the executor override, so background tasks started later are no longer counted or
		// routed through the test's lambda.
		ShadowPausedAsyncTask.overrideExecutor(null);
	}

	@Test
	public void loginStoresTheUserOrSaysWhyNot() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		logIn(login, number, "pass123");
		// A fresh number is unknown to the server.
		expectAlert("Number Not Registerd");
		registerAtServer(number, "111222");
		logIn(login, number, "pass123");
		// registerAtServer leaves the user inactive, so a correct number with the right password
		// is still refused.
		expectAlert("User Not Active");
		logIn(login, ALICE, "wrong");
		// expectAlert compares the message exactly, so the trailing space is part of what the app
		// shows.
		expectAlert("Wrong Password ");

		logIn(login, ALICE, "alice123");
		// A successful login finishes the screen; the User row and the preferences are checked
		// only after that.
		TestSupport.waitFor("login to finish", login::isFinishing);
		// The server answers with user id 101 for this account, and the row stored under that id
		// carries the number that was typed.
		assertEquals(ALICE, User.find(User.class, "USER_ID = ?", "101").get(0).getTelePhoneNo());
		assertEquals("101", prefs().getString(ServiceURLS.prefUserId, ""));
		assertEquals("Alice Walker", prefs().getString(ServiceURLS.prefUserName, ""));
	}

	@Test
	public void aFailedLoginCallIsNotRetriedInALoopAndTheNextClickWorks() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		String endpoint = ServiceURLS.cabsnapperEndPoint;
		ServiceURLS.cabsnapperEndPoint = endpoint.replace("/stage/", "/down/"); // the server answers 404 there
		try {
			logIn(login, ALICE, "alice123");
			// The test waits for this log line to know the failure has been handled, rather than
			// for a screen change.
			TestSupport.waitFor("the failed call to be handled", () -> ShadowLog.getLogsForTag("ExpressCars").stream()
					.anyMatch(log -> log.msg.startsWith("LoginCall Thread already running")));
		} finally {
			// Restored in finally, so a timed-out wait still leaves the endpoint working for
			// @After and later tests.
			ServiceURLS.cabsnapperEndPoint = endpoint;
		}
		// The same click, with the service back, must now complete, which shows the failed call
		// left nothing in the way.
		logIn(login, ALICE, "alice123");
		TestSupport.waitFor("login to finish", login::isFinishing);
	}

	@Test
	public void registerSendsItsCodeAndOpensRegCode() throws Exception {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		fillRegister(register, "", number, "secret2", "new@example.com");
		// An empty name is enough to stop the form before any call is made.
		expectAlert("Please fill all Field");

		fillRegister(register, "New Rider", number, "secret2", "new@example.com");
		TestSupport.waitFor("the code screen", register::isFinishing);
		assertEquals(RegCode.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// The code Register kept in the preferences must be the one the server holds, read back
		// through the stub's RegCode path.
		assertEquals(prefs().getString("RegCode", "?"), server("RegCode?TelephoneNo=" + number));
	}

	@Test
	public void regCodeActivatesWithTheRightCodeOnly() throws Exception {
		// The known code lets the test enter both a wrong one and the right one.
		registerAtServer(number, "246810");
		storeNumberAndPassword();
		RegCode regCode = Robolectric.buildActivity(RegCode.class).setup().get();
		// RegCode fetches the code from the server in the background and stores it; clicking
		// before that would compare against nothing.
		TestSupport.waitFor("the stored code", () -> prefs().getString("RegCode", "").equals("246810"));

		// With the field empty, a toast appears instead of an alert.
		regCode.findViewById(R.id.buttonLogin).performClick();
		assertEquals("Please Enter Code", ShadowToast.getTextOfLatestToast());
		enterCode(regCode, "135791");
		expectAlert("Wrong Code Please Re-Enter");
		enterCode(regCode, prefs().getString("RegCode", ""));
		TestSupport.waitFor("the code screen to finish", regCode::isFinishing);

		Intent next = shadowOf(regCode).getNextStartedActivity();
		// This extra makes Login log in by itself, so building it with this intent finishes it
		// without any click.
		assertEquals("regcode", next.getStringExtra("comingfrom"));
		Login login = Robolectric.buildActivity(Login.class, next).setup().get();
		TestSupport.waitFor("login to finish", login::isFinishing);
		// Exactly one row for the number, which also rules out a duplicate insert.
		assertEquals(1, User.find(User.class, "TELE_PHONE_NO = ?", number).size());
	}

	@Test
	public void sendRegcodeSendsANewCodeToRegisteredNumbersOnly() throws Exception {
		registerAtServer(number, "975310");
		SendRegcode send = Robolectric.buildActivity(SendRegcode.class).setup().get();
		((EditText) send.findViewById(R.id.ET_Telephone)).setText(number);
		send.findViewById(R.id.buttonsendcode).performClick();
		expectAlert("Code Sent");
		// The server replaced the code it held, so the code it now returns differs from the one
		// registered.
		assertNotEquals("975310", server("RegCode?TelephoneNo=" + number));

		((EditText) send.findViewById(R.id.ET_Telephone)).setText(freshNumber());
		send.findViewById(R.id.buttonsendcode).performClick();
		expectAlert("Number Not Registerd");
	}

	@Test
	public void forgotPasswordSendsANewCodeThatRegCodeAcceptsAndLogsIn() throws Exception {
		registerAtServer(number, "864200");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.ET_Telephone)).setText(number);
		login.findViewById(R.id.buttonforgotpassword).performClick();
		// The forgot-password click starts SendRegcode; its intent carries the number, since
		// nothing is typed into the new screen.
		SendRegcode send = Robolectric.buildActivity(SendRegcode.class, shadowOf(login).getNextStartedActivity()).setup().get();
		send.findViewById(R.id.buttonsendcode).performClick();
		// The positive button of the Code Sent alert is what starts RegCode.
		expectAlert("Code Sent").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		RegCode regCode = Robolectric.buildActivity(RegCode.class, shadowOf(send).getNextStartedActivity()).setup().get();
		String code = server("RegCode?TelephoneNo=" + number); // the code the SMS brings
		TestSupport.waitFor("the new code", () -> prefs().getString("RegCode", "").equals(code));
		enterCode(regCode, code);
		TestSupport.waitFor("the code screen to finish", regCode::isFinishing);
		Login again = Robolectric.buildActivity(Login.class, shadowOf(regCode).getNextStartedActivity()).setup().get();
		expectAlert("Wrong Password "); // no password stored on this path: the customer types it
		logIn(again, number, "pass123");
		TestSupport.waitFor("login to finish", again::isFinishing);
		assertEquals(1, User.find(User.class, "TELE_PHONE_NO = ?", number).size());
	}

	@Test
	public void activationSmsActivatesAndLogsIn() throws Exception {
		registerAtServer(number, "314159");
		storeNumberAndPassword();
		// The receiver reads the code from the text; a code that does not match gives a toast and
		// stores nothing.
		receiveSms("Your activation code is 271828");
		TestSupport.waitFor("the wrong code toast", () -> "Wrong Code Please Re-Enter".equals(ShadowToast.getTextOfLatestToast()));

		receiveSms("Your activation code is 314159");
		// The right code makes the receiver activate the account and log in, which stores the User
		// row asynchronously.
		TestSupport.waitFor("the user to be stored", () -> User.listAll(User.class).size() == 1);
		assertEquals(number, User.listAll(User.class).get(0).getTelePhoneNo());
		// MainActivity is started from the application context, not from an activity, so the
		// application's shadow holds the intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void checkLoggedInLogsInWithStoredDetailsElseOpensLogin() throws Exception {
		Activity check = Robolectric.buildActivity(CheckloggedInPrefrences.class).setup().get();
		// With no stored details the login screen opens at once, with no background call to wait
		// for.
		assertEquals(Login.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

		prefs().edit().putString("UserID", "101").putString("TelephoneNumber", ALICE).putString("Password", "alice123")
				.putString("UserName", "Alice Walker").putString("EmailAddress", "alice@example.com")
				.putString("LoginMain", "Yes").commit(); // the menu's Login
		Activity again = Robolectric.buildActivity(CheckloggedInPrefrences.class).setup().get();
		// The stored details trigger a background login, so the map intent appears only later.
		TestSupport.waitFor("the map", () -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, User.find(User.class, "USER_ID = ?", "101").size());
	}

	@Test
	public void aStoredLoginThatCannotReachTheServiceIsTriedAgain() throws Exception {
		prefs().edit().putString("UserID", "101").putString("TelephoneNumber", ALICE).putString("Password", "alice123")
				.putString("UserName", "Alice Walker").putString("EmailAddress", "alice@example.com")
				.putString("LoginMain", "Yes").commit();
		// Makes the first background call (the stored login) fail once; its retry must still reach
		// the map.
		serviceDownForTask(1);
		Activity check = Robolectric.buildActivity(CheckloggedInPrefrences.class).setup().get();
		TestSupport.waitFor("the map", () -> shadowOf(check).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRegCodeLoginThatCannotReachTheServiceIsTriedAgain() throws Exception {
		prefs().edit().putString("RegcodeCheck", "Yes").commit(); // its dialog waits for the SMS
		RegCode regCode = Robolectric.buildActivity(RegCode.class).setup().get();
		// Switching now means the URL built on the next line uses the address where nothing
		// answers.
		serviceDownForTask(1);
		String url = ServiceURLS.getLoginURL() + ALICE + "&Password=alice123&CompanyId=1&SocialId=";
		// Stored under the key the retry reads; serviceDownForTask's rewrite points it back at the
		// real service before the task runs.
		prefs().edit().putString("urlLoginEdit", url).commit();
		LoginCallRegcode.Start(regCode, url);
		// The app empties this key once the login has an answer, which is the only signal the test
		// has here.
		TestSupport.waitFor("the login answer", () -> prefs().getString("urlLoginEdit", "?").isEmpty());
	}

	@Test
	public void aCodeUpdateThatCannotReachTheServiceIsTriedAgain() throws Exception {
		registerAtServer(number, "112358");
		storeNumberAndPassword();
		RegCode regCode = Robolectric.buildActivity(RegCode.class).setup().get();
		// The code update that entering the code starts is the first background task, and it fails
		// once.
		serviceDownForTask(1);
		enterCode(regCode, "112358");
		TestSupport.waitFor("the code screen to finish", regCode::isFinishing);
		// After the retry succeeds, the code screen finishes and opens Login.
		assertEquals(Login.class.getName(), shadowOf(regCode).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anActivationSmsWhoseCodeUpdateCannotReachTheServiceIsTriedAgain() throws Exception {
		// Task 1 after the SMS is the code update.
		activateBySmsWithServiceDownForTask(1);
	}

	@Test
	public void anActivationSmsWhoseLoginCannotReachTheServiceIsTriedAgain() throws Exception {
		// Task 2 after the SMS is the login that follows the code update.
		activateBySmsWithServiceDownForTask(2);
	}

	/**
	 * Whichever call fails, its retry must still end with the user stored under the registered
	 * number.
	 */
	private void activateBySmsWithServiceDownForTask(int task) throws Exception {
		registerAtServer(number, "161803");
		storeNumberAndPassword();
		serviceDownForTask(task);
		receiveSms("Your activation code is 161803");
		TestSupport.waitFor("the user to be stored", () -> User.listAll(User.class).size() == 1);
		assertEquals(number, User.listAll(User.class).get(0).getTelePhoneNo());
	}

	/**
	 * Nothing answers at the service's address from the start of the app's background task before
	 * this one (counted from now) until this one has taken its URL: this one fails with an
	 * IOException, and its retry finds the service again, also at the URLs the app stored.
	 */
	private void serviceDownForTask(int task) {
		// Port 1 on localhost has nothing listening, so a connection there fails at once with an
		// IOException instead of waiting for a timeout.
		String down = "http://localhost:1/stage/";
		// Counts the background tasks submitted since this call, starting at 1.
		AtomicInteger started = new AtomicInteger();
		// Task 1 has no earlier task to switch the endpoint at, so the switch happens right away.
		if (task == 1) {
			ServiceURLS.cabsnapperEndPoint = down;
		}
		// Every AsyncTask the app starts on the default executor now passes through this lambda.
		ShadowPausedAsyncTask.overrideExecutor(runnable -> {
			int count = started.incrementAndGet();
			// With task 2, the first submission switches the endpoint, so any URL built between
			// the first and second submissions uses the dead address.
			if (count == task - 1) {
				ServiceURLS.cabsnapperEndPoint = down;
			} else if (count == task) {
				// Restores the endpoint and also removes this override, so only this one task
				// fails and its retry runs normally.
				serviceBack();
				// One editor collects all changes and commits once after the scan, so edits do not
				// change the map while it is being read.
				SharedPreferences.Editor editor = prefs().edit();
				prefs().getAll().forEach((key, value) -> {
					// Only string values are checked; a stored URL that starts with the dead
					// address keeps its path and gets the real endpoint in front.
					if (value instanceof String url && url.startsWith(down)) {
						editor.putString(key, url.replace(down, endpoint));
					}
				});
				editor.commit();
			}
			// The task still runs on the real thread pool, so it stays asynchronous just as
			// without the override.
			AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
		});
	}

	@Test
	public void loginWithNoStoredAppVersionRecordStillEnds() throws Exception {
		AppVersion.deleteAll(AppVersion.class); // first run: MainActivity has not stored it yet
		prefs().edit().putString("UserID", "101").putString("TelephoneNumber", ALICE).putString("Password", "alice123")
				.putString("UserName", "Alice Walker").putString("EmailAddress", "alice@example.com")
				.putString("LoginMain", "Yes").commit();
		Activity check = Robolectric.buildActivity(CheckloggedInPrefrences.class).setup().get();
		TestSupport.waitFor("the map", () -> shadowOf(check).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());

		// The ordinary login screen must also finish when no AppVersion row exists.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		logIn(login, ALICE, "alice123");
		TestSupport.waitFor("login to finish", login::isFinishing);
	}

	@Test
	public void savedLoginWithAChangedPasswordOpensLoginAndEndsItsWait() throws Exception {
		// No LoginMain flag and an old password: the stored login is refused by the server.
		prefs().edit().putString("UserID", "101").putString("TelephoneNumber", ALICE).putString("Password", "old-password")
				.putString("UserName", "Alice Walker").putString("EmailAddress", "alice@example.com").commit();
		CheckloggedInPrefrences check = Robolectric.buildActivity(CheckloggedInPrefrences.class).setup().get();
		TestSupport.waitFor("the login screen", () -> shadowOf(check).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		// The refusal must also close the progress dialog, not only open Login.
		assertFalse(check.progressDialog.isShowing());
	}

	private static String freshNumber() {
		// nextInt gives 0 to 899999999, so the suffix is 100000000 to 999999999 and the number has
		// 11 digits; for example 5 gives 07100000005.
		return "07" + (100000000 + RANDOM.nextInt(900000000));
	}

	private static SharedPreferences prefs() {
		// The app's default preferences, read fresh on each call.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** What Register leaves for the code screens. */
	private void storeNumberAndPassword() {
		// Register's later screens read the number and password from these keys.
		prefs().edit().putString("TelephoneNumber", number).putString("Password", "pass123").commit();
	}

	private static String server(String path) throws Exception {
		// A plain GET on whatever the endpoint is at the moment of the call, with the reply body
		// read whole as UTF-8.
		try (InputStream in = new URL(ServiceURLS.cabsnapperEndPoint + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Registers an inactive user (password pass123) at the stub server, as Register's call does. */
	private static void registerAtServer(String telephone, String code) throws Exception {
		// The fields are joined with ^ and URL-encoded as a single data parameter: number, name,
		// password, email, code, then InsertRec, 1 and two empty fields.
		server("Register?data=" + URLEncoder.encode(telephone + "^Test Rider^pass123^rider@example.com^" + code + "^InsertRec^1^^", "UTF-8"));
	}

	private static void logIn(Login login, String telephone, String password) {
		((EditText) login.findViewById(R.id.ET_Telephone)).setText(telephone);
		((EditText) login.findViewById(R.id.ET_Password)).setText(password);
		// The click runs the screen's own handler, as a user's tap would.
		login.findViewById(R.id.buttonLogin).performClick();
	}

	private static void fillRegister(Register register, String name, String telephone, String password, String email) {
		((EditText) register.findViewById(R.id.ET_username)).setText(name);
		((EditText) register.findViewById(R.id.ET_Phone)).setText(telephone);
		((EditText) register.findViewById(R.id.ET_Password)).setText(password);
		((EditText) register.findViewById(R.id.ET_Email)).setText(email);
		// Fills all four fields before clicking, so one empty argument tests the screen's check
		// for missing fields.
		register.findViewById(R.id.buttonregister).performClick();
	}

	private static void enterCode(RegCode regCode, String code) {
		((EditText) regCode.findViewById(R.id.ET_Regcode)).setText(code);
		// The same button checks the code, whether the field is empty or not.
		regCode.findViewById(R.id.buttonLogin).performClick();
	}

	/** Waits for a showing dialog with this message, then dismisses it and returns it. */
	private static AlertDialog expectAlert(String message) throws InterruptedException {
		TestSupport.waitFor("\"" + message + "\"", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Matches only a dialog that is still showing, so one that was already dismissed
			// cannot satisfy a later wait for the same text.
			return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Dismissed here so that the next expectAlert needs a new dialog; callers can still click
		// its buttons through the returned reference.
		dialog.dismiss();
		return dialog;
	}

	/** An SMS_RECEIVED broadcast carrying one GSM SMS-DELIVER PDU with the text (7-bit alphabet). */
	private static void receiveSms(String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no SMSC, SMS-DELIVER, sender "1234", protocol 0, 7-bit, sent 2024-01-15 12:00:00, text length
		for (int b : new int[] { 0x00, 0x04, 0x04, 0x81, 0x21, 0x43, 0x00, 0x00, 0x42, 0x10, 0x51, 0x21, 0x00, 0x00, 0x00, text.length() }) {
			pdu.write(b);
		}
		// Each character adds 7 bits above those still pending; whenever 8 or more are pending,
		// the low byte is written and shifted out. For "AB": 0x41 leaves 7 bits, then 0x41 |
		// 0x42<<7 = 0x2141 writes 0x41 and keeps 0x21 with 6 bits.
		int bits = 0, septets = 0;
		for (char c : text.toCharArray()) { // letters, digits and space are the same in the GSM alphabet
			septets |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8) {
				pdu.write(septets & 0xff);
			}
		}
		// Fewer than 8 bits remain, so the value fits in one byte; it is written as the last
		// octet.
		if (bits > 0) {
			pdu.write(septets);
		}
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// The receiver reads the messages from the "pdus" extra, one byte array per PDU.
		sms.putExtra("pdus", new Object[] { pdu.toByteArray() });
		sms.putExtra("format", "3gpp");
		// Calls the receiver directly instead of sending a broadcast, so it runs on the test
		// thread before the next line.
		new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(), sms);
	}
}
