/*
 * Runs the activity under Robolectric on a device whose maker is Amazon, so the Amazon store is
 * chosen at startup. Receipt verification goes to a LocalServer at the URL the config names. Tests
 * call the engine-facing methods by reflection through Game.call and read the game's lines with
 * news(), which returns only lines added since the last look. Purchases go through only after
 * PurchasingService.setPaid(true). The verification answer comes back on another thread, so
 * waitFor polls for a line before taking news. After each test, clear() resets both paid flags,
 * closes the server and removes every property in SETTINGS.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;
import com.google.android.gms.ads.InterstitialAd;
import com.solnora.ozwonder.AmazonBilling.IAPAmazon;
import com.solnora.ozwonder.GooglePlayBilling.IAPGooglePlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest {
	/**
	 * Every property a test here sets, whether in amazonDevice, start or a test body, so that
	 * clear() leaves none behind for the next test.
	 */
	private static final String[] SETTINGS = { "ozwonder.getKConfigDeviceManufacturerAmazon",
			"ozwonder.getAmazonAppID", "ozwonder.getAmazonVerificationURL", "amazon.iap.catalogue", "amazon.iap.user",
			"ozwonder.getKConfigAdmobIAPUnitID", "admob.iap.product" };
	/**
	 * Built by start() on a free port; clear() closes it only if start() ran.
	 */
	private LocalServer server;
	private ActivityController<OzWonderMainActivity> app;
	/**
	 * How many of Game.received()'s lines news() has already handed out; JUnit makes a new
	 * instance per test, so each test starts at 0.
	 */
	private int seen;

	@Before
	public void amazonDevice() throws Exception {
		Game.newProcess();
		// Both the device's maker and the config's Amazon maker say "Amazon", and startup then
		// builds IAPAmazon and no IAPGooglePlay, as the first test checks.
		ShadowBuild.setManufacturer("Amazon");
		System.setProperty("ozwonder.getKConfigDeviceManufacturerAmazon", "Amazon");
		System.setProperty("ozwonder.getAmazonAppID", "amzn-app-7");
		System.setProperty("amazon.iap.catalogue", "gas_100=$0.99,gas_500=$4.99");
		// a user of its own per test: receipts left unfulfilled stay with their user
		System.setProperty("amazon.iap.user", "user-" + System.nanoTime());
	}

	@After
	public void clear() {
		// The paid flags are set through static calls, so they are reset here or a paid purchase
		// would carry into the next test.
		PurchasingService.setPaid(false);
		InterstitialAd.setPaid(false);
		if (server != null) {
			server.close();
		}
		for (String setting : SETTINGS) {
			System.clearProperty(setting);
		}
	}

	private OzWonderMainActivity start(String verificationAnswer) throws Exception {
		// Port 0 takes any free port, so the verification URL can only be built from the server
		// once it exists, and it is set before the activity starts.
		server = new LocalServer(0, verificationAnswer);
		System.setProperty("ozwonder.getAmazonVerificationURL", server.url("/amazon/verify"));
		app = Robolectric.buildActivity(OzWonderMainActivity.class).setup();
		// Marks everything startup sent to the game as seen, so each test's news() holds only what
		// its own calls produced.
		news();
		return app.get();
	}

	/** What the game received since the last look. */
	private List<String> news() {
		List<String> all = Game.received();
		List<String> got = new ArrayList<String>(all.subList(seen, all.size()));
		seen = all.size();
		return got;
	}

	/** News once the game holds the line (the verification answer comes from another thread). */
	private List<String> waitFor(String line) throws InterruptedException {
		// Polls every 20 ms for up to ten seconds; on timeout it returns news() anyway and leaves
		// the failure to the caller's assertion.
		long end = System.currentTimeMillis() + 10000;
		while (!Game.received().contains(line) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return news();
	}

	/**
	 * Substring match over every message logged under the tag, so callers can check a fragment
	 * such as a status.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A purchase made while paused gives the game nothing and posts no receipt; the receipt only
	 * reaches the server after resume, and the game completes the transaction on the status 1
	 * answer.
	 */
	@Test
	public void startsOnAmazonPathAndHoldsReceiptsWhilePaused() throws Exception {
		OzWonderMainActivity activity = start("{\"status\":1}");
		assertNotNull(IAPAmazon.getInstance());
		assertNull(IAPGooglePlay.getInstance());
		// the registered listener heard the answers to resume's requests
		assertTrue(logged("SampleIAPConsumablesApp", "userIdRequestStatus: SUCCESSFUL"));
		assertTrue(logged("SampleIAPConsumablesApp", "purchaseUpdatesResponseStatus (SUCCESSFUL)"));

		app.pause();
		PurchasingService.setPaid(true);
		Game.call(activity, "doBuyProduct", "gas_100");
		assertEquals(0, news().size());
		// server.next returns null when no request comes in within its wait, which is how the
		// absence of a post is shown.
		assertNull(server.next(1));

		app.resume();
		// Runs resume's queued work so that the purchase updates post the held receipt before the
		// wait for the request.
		Game.received();
		String request = server.next(10);
		assertNotNull(request);
		assertTrue(request, request.startsWith("POST /amazon/verify ") && request.contains("gas_100"));
		assertTrue(waitFor("completeTransaction(gas_100)").contains("completeTransaction(gas_100)"));
	}

	@Test
	public void productListReachesTheGameOrFails() throws Exception {
		OzWonderMainActivity activity = start("{\"status\":1}");
		// With every SKU known, the game gets one line, iapLoaded, whose map has each SKU's price
		// fields; the currency and country fields come out empty.
		Game.call(activity, "resetProductArray", new ArrayList<>(Arrays.asList("gas_100", "gas_500", "gas_100")));
		Game.call(activity, "requestProducts");
		List<String> got = news();
		assertEquals(1, got.size());
		assertTrue(got.get(0), got.get(0).startsWith("iapLoaded({")
				&& got.get(0).contains("gas_100={price=$0.99, formattedPrice=$0.99, productIdentifier=gas_100, currencyCode=, currencySymbol=, countryCode=}")
				&& got.get(0).contains("gas_500={price=$4.99, formattedPrice=$4.99, productIdentifier=gas_500,"));

		// a SKU the store does not know
		Game.call(activity, "resetProductArray", new ArrayList<>(Arrays.asList("gas_100", "gas_999")));
		Game.call(activity, "requestProducts");
		// One unknown SKU makes the whole request fail with code 1 rather than load the known
		// ones.
		assertEquals(Arrays.asList("failedTransaction(1)"), news());

		// the store does not answer product requests
		System.clearProperty("amazon.iap.catalogue");
		Game.call(activity, "requestProducts");
		assertEquals(Arrays.asList("failedTransaction(1)"), news());
	}

	@Test
	public void buyFailsUnpaidAndCompletesOnlyOnTheServersAnswer() throws Exception {
		OzWonderMainActivity activity = start("{\"status\":1}");
		// Unpaid, the buy fails at once with code 1 and nothing is posted for verification.
		Game.call(activity, "doBuyProduct", "gas_100");
		assertEquals(Arrays.asList("failedTransaction(1)"), news());
		assertNull(server.next(1));

		PurchasingService.setPaid(true);
		// The latch holds back the server's answer until countDown, leaving the verification
		// pending while the activity pauses and resumes.
		server.gate = new CountDownLatch(1);
		Game.call(activity, "doBuyProduct", "gas_500");
		Game.received();
		String request = server.next(10);
		assertNotNull(request);
		// The post carries the app ID from the config, the SKU and the signed-in user from
		// amazon.iap.user.
		assertTrue(request, request.contains("appid=amzn-app-7") && request.contains("gas_500")
				&& request.contains("userid=" + System.getProperty("amazon.iap.user")));
		// the purchase screen pauses and resumes the game before the server answers: the purchase
		// updates hand the same receipt in again, and it is posted and credited once
		app.pause().resume();
		Game.received();
		server.gate.countDown();
		assertTrue(waitFor("completeTransaction(gas_500)").contains("completeTransaction(gas_500)"));
		// No second post arrived for the receipt handed in again, and the frequency check shows a
		// single credit.
		assertNull(server.next(1));
		assertEquals(1, Collections.frequency(Game.received(), "completeTransaction(gas_500)"));
		assertTrue(logged("AmazonIAP", ", FULFILLED)"));
	}

	@Test
	public void adPurchaseOnAmazonPath() throws Exception {
		System.setProperty("ozwonder.getKConfigAdmobIAPUnitID", "admob-iap-unit");
		System.setProperty("admob.iap.product", "gas_100");
		OzWonderMainActivity activity = start("{\"status\":1}");
		Game.call(activity, "requestDisplayOffersAdmobIAP");
		InterstitialAd.setPaid(true);
		Game.received(); // the next ad loads
		Game.call(activity, "requestDisplayOffersAdmobIAP");
		assertEquals(Arrays.asList("failedTransaction(1)", "AdIAPcompleteTransaction(gas_100)"), news());
		assertTrue(logged("AdMob", "finishPurchase(gas_100)"));
	}

	@Test
	public void refusedReceiptAndSignedOutUserFail() throws Exception {
		OzWonderMainActivity activity = start("{\"status\":0}");
		PurchasingService.setPaid(true);
		Game.call(activity, "doBuyProduct", "gas_100");
		Game.received();
		assertNotNull(server.next(10));
		assertEquals(Arrays.asList("trackTxnComplete(gas_100)", "failedTransaction(3)"), waitFor("failedTransaction(3)"));
		assertFalse(logged("AmazonIAP", "notifyFulfillment("));

		// nobody signed in: the purchase fails; the failed user data on resume is no purchase to report
		System.clearProperty("amazon.iap.user");
		Game.call(activity, "doBuyProduct", "gas_100");
		app.pause().resume();
		assertEquals(Arrays.asList("failedTransaction(1)"), news());
		assertTrue(logged("SampleIAPConsumablesApp", "userIdRequestStatus: FAILED"));
	}
}
