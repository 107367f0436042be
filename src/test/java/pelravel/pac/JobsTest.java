package pelravel.pac;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import rideshare.RideServer;

/** Drives the activities as the app joins them, against the ride-share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	private Context ctx;
	/**
	 * Recreated for every test, so accounts, status and position start empty; its account ids are
	 * list positions plus one.
	 */
	private RideServer server;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		server = new RideServer();
	}

	@After
	public void tearDown() {
		// Frees port 80 so the next test's server, or the 404 server in
		// sendingGoesOnAfterAnErrorStatus, can bind it.
		server.stop();
	}

	@Test
	public void launcherSplashOpensLoginAfterTwoAndAHalfSeconds() {
		// The launch intent must name Top_view, so the launcher entry is checked as well as the
		// screen.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		assertEquals(Top_view.class.getName(), launch.getComponent().getClassName());
		Activity top = Robolectric.buildActivity(Top_view.class, launch).setup().get();
		assertTrue(top.findViewById(R.id.logo).isShown());
		// At 2400 ms nothing has started yet; the next 100 ms bring the clock to 2500 ms, by which
		// Login_view must have been opened and the splash finished.
		idleFor(2400);
		assertNull(shadowOf(top).getNextStartedActivity());
		idleFor(100);
		assertOpened(top, Login_view.class);
	}

	@Test
	public void splashLeftEarlyOpensNothing() {
		ActivityController<Top_view> c = Robolectric.buildActivity(Top_view.class).setup();
		// Destroying the splash before the 2500 ms mark must leave nothing started once that time
		// has passed.
		c.pause().stop().destroy();
		idleFor(2500);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void loginScreenShowsStoredAccount() {
		setRow(1, "taro", "pw", "", 0, "", "");
		Activity login = Robolectric.buildActivity(Login_view.class).setup().get();
		assertEquals("taro", text(login, R.id.ac_input));
		assertEquals("pw", text(login, R.id.pass_input));
	}

	@Test
	public void loginStoresServerIdAndOpensMain() {
		// With two accounts, taro is id 2 on the server (index 1 plus one), so a stored row of 2,
		// taro, pw shows the id came from the server's answer.
		server.accounts.add(Map.of("acc", "hana", "pass", "x"));
		server.accounts.add(Map.of("acc", "taro", "pass", "pw"));
		Activity login = Robolectric.buildActivity(Login_view.class).setup().get();
		type(login, R.id.ac_input, "taro");
		type(login, R.id.pass_input, "pw");
		login.findViewById(R.id.login_b).performClick();
		assertEquals(ctx.getString(R.string.success), awaitToast());
		assertArrayEquals(new String[] { "2", "taro", "pw" }, row(3));
		// Advances 1500 ms of looper time before expecting Pelravel_main to have been started.
		idleFor(1500);
		assertOpened(login, Pelravel_main.class);
	}

	@Test
	public void loginWithWrongPasswordFails() {
		server.accounts.add(Map.of("acc", "taro", "pass", "pw"));
		Activity login = Robolectric.buildActivity(Login_view.class).setup().get();
		type(login, R.id.ac_input, "taro");
		type(login, R.id.pass_input, "bad");
		login.findViewById(R.id.login_b).performClick();
		assertEquals(ctx.getString(R.string.failure), awaitToast());
		// A failed check is expected to leave the row at id 1 with empty account and password.
		assertArrayEquals(new String[] { "1", "", "" }, row(3));
		idleFor(1500);
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void signUpOpensRegistration() {
		Activity login = Robolectric.buildActivity(Login_view.class).setup().get();
		login.findViewById(R.id.sign_b).performClick();
		assertOpened(login, Add_driver.class);
	}

	@Test
	public void registrationOnEmptyRowOffersRegister() {
		Activity add = Robolectric.buildActivity(Add_driver.class).setup().get();
		assertEquals(View.VISIBLE, add.findViewById(R.id.regist_b).getVisibility());
		assertEquals(View.GONE, add.findViewById(R.id.change_b).getVisibility());
		assertTrue(((RadioButton) add.findViewById(R.id.r_mail)).isChecked());
		// With default qualifiers the registration layout is expected to sit in a ScrollView; the
		// tablet test below expects the opposite.
		assertTrue(content(add) instanceof ScrollView);
	}

	@Test
	@Config(qualifiers = "w1024dp-h768dp")
	public void registrationFilledFromRowOffersChangeOnTablet() {
		// Sex 2 in the row should check r_female, and a filled row should hide register and show
		// change.
		setRow(2, "taro", "pw", "t@example.org", 2, "van", "4");
		Activity add = Robolectric.buildActivity(Add_driver.class).setup().get();
		assertFalse(content(add) instanceof ScrollView);
		assertEquals("taro", text(add, R.id.acc_text));
		assertEquals("pw", text(add, R.id.pass_text2));
		assertEquals("t@example.org", text(add, R.id.mail_text));
		assertEquals("van", text(add, R.id.car_text));
		assertEquals("4", text(add, R.id.people_text));
		assertTrue(((RadioButton) add.findViewById(R.id.r_female)).isChecked());
		assertEquals(View.GONE, add.findViewById(R.id.regist_b).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.change_b).getVisibility());
	}

	@Test
	public void registerCreatesServerAccountAndStoresItsId() {
		// With hana already at id 1, the new account gets id 2, which the row must record. The
		// server answers a registration with a newline and then that id.
		server.accounts.add(Map.of("acc", "hana", "pass", "x"));
		Activity add = Robolectric.buildActivity(Add_driver.class).setup().get();
		fill(add, "taro", "pw", "t@example.org", "van", "4");
		((RadioButton) add.findViewById(R.id.r_female)).setChecked(true);
		add.findViewById(R.id.regist_b).performClick();
		assertEquals("登録完了", awaitToast());
		assertEquals(Map.of("acc", "taro", "pass", "pw", "mail", "t@example.org", "sex", "2", "car", "van", "people", "4"),
				server.accounts.get(1));
		assertArrayEquals(new String[] { "2", "taro", "pw", "t@example.org", "2", "van", "4" }, row(7));
		assertEquals(View.VISIBLE, add.findViewById(R.id.change_b).getVisibility());
	}

	@Test
	public void registerWithTakenAccountFails() {
		// The server looks taro up by name alone and finds it, so it answers a newline and 0 and
		// adds nothing; the row keeps id 1 and an empty account.
		server.accounts.add(Map.of("acc", "taro", "pass", "x"));
		Activity add = Robolectric.buildActivity(Add_driver.class).setup().get();
		fill(add, "taro", "pw", "", "", "");
		add.findViewById(R.id.regist_b).performClick();
		assertEquals(ctx.getString(R.string.operation_failure), awaitToast());
		assertEquals(1, server.accounts.size());
		assertArrayEquals(new String[] { "1", "" }, row(2));
	}

	@Test
	public void changeUpdatesServerAndRow() {
		server.accounts.add(Map.of("acc", "hana", "pass", "x"));
		server.accounts.add(Map.of("acc", "taro", "pass", "pw"));
		// Row id 2 points at server index 1, the taro entry. The change overwrites all six fields
		// there: mail stays empty and car goes from van to bus.
		setRow(2, "taro", "pw", "", 1, "van", "4");
		Activity add = Robolectric.buildActivity(Add_driver.class).setup().get();
		type(add, R.id.car_text, "bus");
		add.findViewById(R.id.change_b).performClick();
		assertEquals(ctx.getString(R.string.change_fin), awaitToast());
		assertEquals(Map.of("acc", "taro", "pass", "pw", "mail", "", "sex", "1", "car", "bus", "people", "4"),
				server.accounts.get(1));
		assertArrayEquals(new String[] { "2", "taro", "pw", "", "1", "bus", "4" }, row(7));
	}

	@Test
	public void backOpensLogin() {
		Activity add = Robolectric.buildActivity(Add_driver.class).setup().get();
		add.findViewById(R.id.back_b).performClick();
		assertOpened(add, Login_view.class);
	}

	@Test
	public void mainShowsAccountAndMenuOpensLogin() {
		setRow(1, "taro", "pw", "", 0, "", "");
		Activity main = Robolectric.buildActivity(Pelravel_main.class).setup().get();
		assertEquals("taro", text(main, R.id.driver));
		// RoboMenu lets the options menu be built and its settings item selected without a real
		// action bar.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.action_settings));
		assertOpened(main, Login_view.class);
	}

	@Test
	public void shareModeIsSentToServer() {
		// No setRow here, so the status key is expected to be id 1. Each radio change should send
		// one status: 1 for mode1, 0 for mode2.
		Activity main = Robolectric.buildActivity(Pelravel_main.class).setup().get();
		((RadioButton) main.findViewById(R.id.mode1)).setChecked(true);
		assertEquals("「相乗り中」を送信", awaitToast());
		assertEquals("1", server.status.get("1"));
		((RadioButton) main.findViewById(R.id.mode2)).setChecked(true);
		assertEquals("「相乗り終了」を送信", awaitToast());
		assertEquals("0", server.status.get("1"));
	}

	@Test
	public void startWithoutLoginAsksToLogIn() {
		// Id 0 is treated as not logged in. The test expects the same sending text as a logged-in
		// start, a login toast, and no location listener registered.
		setRow(0, "", "", "", 0, "", "");
		Activity main = Robolectric.buildActivity(Pelravel_main.class).setup().get();
		main.findViewById(R.id.start_b).performClick();
		assertEquals("送信中", text(main, R.id.status_text));
		assertEquals("送信前にログインを行ってください", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void startSendsGpsFixesToServer() {
		setRow(2, "taro", "pw", "", 1, "", "");
		Activity main = Robolectric.buildActivity(Pelravel_main.class).setup().get();
		main.findViewById(R.id.start_b).performClick();
		assertEquals("送信中", text(main, R.id.status_text));
		// The server slices the data field into six time digits, eight latitude digits and nine
		// longitude digits. So 35.681236 arrives as 35681236 and 139.767125 as 139767125.
		fix(35.681236, 139.767125);
		assertEquals("35.681236", text(main, R.id.lat_data));
		assertEquals("139.767125", text(main, R.id.lng_data));
		await(() -> server.position.containsKey("2") && server.position.get("2")[1].equals("35681236"));
		String[] sent = server.position.get("2");
		// The time part must read as HHMMSS on a 24-hour clock, with hours 00 to 23.
		assertTrue(sent[0].matches("([01][0-9]|2[0-3])[0-5][0-9][0-5][0-9]"));
		assertEquals("139767125", sent[2]);
		// Ends sending so no location listener or report outlives the test.
		main.findViewById(R.id.end_b).performClick();
	}

	@Test
	public void sendingGoesOnAfterAnErrorStatus() throws IOException {
		// Stopping the RideServer frees port 80 for a server that answers 404 to every path and
		// counts requests.
		server.stop();
		AtomicInteger hits = new AtomicInteger();
		HttpServer notFound = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		notFound.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		notFound.start();
		try {
			Activity main = Robolectric.buildActivity(Pelravel_main.class).setup().get();
			main.findViewById(R.id.start_b).performClick();
			fix(35.0, 139.0);
			// At least two hits after a single fix show that reporting carries on after the first
			// 404.
			await(() -> hits.get() >= 2);
			main.findViewById(R.id.end_b).performClick();
		} finally {
			notFound.stop(0);
		}
	}

	@Test
	public void sendingPausesAndResumesWithTheScreen() {
		ActivityController<Pelravel_main> c = Robolectric.buildActivity(Pelravel_main.class).setup();
		c.get().findViewById(R.id.start_b).performClick();
		fix(35.0, 139.0);
		await(() -> server.position.containsKey("1"));
		// Stopping without finishing keeps the activity alive. Clearing position then proves that
		// the report seen after restart and resume is a new one.
		c.pause().stop();
		assertFalse(c.get().isFinishing());
		server.position.clear();
		c.restart().resume();
		await(() -> server.position.containsKey("1"));
		c.get().findViewById(R.id.end_b).performClick();
	}

	@Test
	public void stopEndsReports() throws InterruptedException {
		Activity main = Robolectric.buildActivity(Pelravel_main.class).setup().get();
		main.findViewById(R.id.start_b).performClick();
		fix(35.0, 139.0);
		await(() -> server.position.containsKey("1"));
		main.findViewById(R.id.end_b).performClick();
		assertEquals("送信終了", text(main, R.id.status_text));
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		server.position.clear();
		// Real time passes here because reports come from other threads; no position may arrive
		// within 3.5 s of pressing end.
		Thread.sleep(3500);
		assertTrue(server.position.isEmpty());
	}

	@Test
	public void leavingWhileSendingPostsStatusZero() {
		ActivityController<Pelravel_main> c = Robolectric.buildActivity(Pelravel_main.class).setup();
		((RadioButton) c.get().findViewById(R.id.mode1)).setChecked(true);
		c.get().findViewById(R.id.start_b).performClick();
		await(() -> "1".equals(server.status.get("1")));
		// Destroying while sending is expected to post status 0 for id 1 and drop the location
		// listener.
		c.pause().stop().destroy();
		await(() -> "0".equals(server.status.get("1")));
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Updates every row, since there is no where clause; row() relies on the table holding exactly
	 * one. Sex is stored as an integer and row() reads it back as text, so 2 becomes "2".
	 */
	private void setRow(int id, String acc, String pass, String mail, int sex, String car, String people) {
		ContentValues v = new ContentValues();
		v.put("id", id);
		v.put("account", acc);
		v.put("pass", pass);
		v.put("address", mail);
		v.put("sex", sex);
		v.put("car", car);
		v.put("people", people);
		SQLiteDatabase db = new Account_data(ctx).getWritableDatabase();
		db.update("account_tbl", v, null, null);
		db.close();
	}

	/** The first n columns of the account row, as text. */
	private String[] row(int n) {
		SQLiteDatabase db = new Account_data(ctx).getReadableDatabase();
		Cursor cur = db.rawQuery("select * from account_tbl", null);
		// Fails unless the table holds exactly one row, since setRow updates all rows at once.
		assertEquals(1, cur.getCount());
		cur.moveToFirst();
		String[] row = new String[n];
		for (int i = 0; i < n; i++) {
			// Columns are read as text in table order, so n picks a prefix: 3 gives id, account,
			// pass.
			row[i] = cur.getString(i);
		}
		cur.close();
		db.close();
		return row;
	}

	private static void fill(Activity add, String acc, String pass, String mail, String car, String people) {
		type(add, R.id.acc_text, acc);
		type(add, R.id.pass_text2, pass);
		type(add, R.id.mail_text, mail);
		type(add, R.id.car_text, car);
		type(add, R.id.people_text, people);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View content(Activity a) {
		// The first child of android.R.id.content is the root view the activity set; it tells the
		// phone and tablet layouts apart.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void assertOpened(Activity from, Class<?> to) {
		// getNextStartedActivity removes the recorded intent, so a second call for the same start
		// finds nothing. The source activity must also be finishing.
		assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
		assertTrue(from.isFinishing());
	}

	private LocationManager locationManager() {
		return (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(locationManager()).simulateLocation(l);
		// Idling after the simulated fix runs the location listener on the main looper before the
		// test reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		// Moves the looper clock forward and runs every task due by then, without sleeping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Lets the HTTP callbacks reach the main looper until a toast shows; returns its text. */
	private static String awaitToast() {
		// Clearing first stops a toast from an earlier step from satisfying the wait.
		ShadowToast.reset();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static void await(BooleanSupplier done) {
		// Gives a ten-second real-time budget. Each pass idles the main looper so callbacks posted
		// from HTTP threads run, then sleeps 20 ms to let those threads progress.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Turns an interruption into a test failure instead of a checked exception.
				throw new AssertionError(e);
			}
		}
	}
}
