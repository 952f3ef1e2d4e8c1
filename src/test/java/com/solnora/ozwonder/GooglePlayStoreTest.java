/*
 * Runs the activity under Robolectric on a device that is not Amazon, so startup picks the Google
 * Play store. Prices come from the googleplay.catalogue property. bindStore() makes the billing
 * service answer the app's bind intent; without it, billing setup fails. Billing calls finish on
 * worker threads, so iap() polls the game's lines for store results. purchaseScreen() runs the
 * purchase activity that the buy intent opened and hands its result back to the activity. tearDown
 * resets the paid flags, clears the properties and closes the server if a test made one.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PurchaseActivity;
import com.google.android.gms.ads.InterstitialAd;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreTest {
	private OzWonderMainActivity activity;
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		Game.newProcess();
		// Set before every test, so both products are known to the store unless a test asks for
		// another SKU.
		System.setProperty("googleplay.catalogue", "gas_100=$0.99,gas_500=$4.99");
	}

	@After
	public void tearDown() {
		InAppBillingService.setPaid(false);
		InterstitialAd.setPaid(false);
		for (String setting : new String[] { "googleplay.catalogue", "ozwonder.getGooglePlayVerificationURL",
				"ozwonder.getGooglePlayPublicKey", "ozwonder.getKConfigAdmobIAPUnitID", "admob.iap.product" }) {
			System.clearProperty(setting);
		}
		// Only the signature test creates a server.
		if (server != null) server.close();
	}

	/** The host's part: the Play Store's billing service answers the billing intent. */
	private void bindStore() {
		// The intent names the billing bind action and the Play Store package; Robolectric then
		// answers a matching bindService with this service's binder. Without this call nothing is
		// bound, which is the case the second test checks.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		InAppBillingService store = Robolectric.setupService(InAppBillingService.class);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), store.onBind(bind));
	}

	private void start() {
		activity = Robolectric.buildActivity(OzWonderMainActivity.class).setup().get();
	}

	private void requestProducts(String... skus) throws Exception {
		Game.call(activity, "resetProductArray", new ArrayList<String>(Arrays.asList(skus)));
		Game.call(activity, "requestProducts");
	}

	/** The store's lines that the game received, once there are n (billing calls run on worker threads). */
	private List<String> iap(int n) throws InterruptedException {
		List<String> lines = new ArrayList<String>();
		// Polls every 20 ms for up to five seconds, re-reading all received lines on each pass and
		// keeping iapLoaded lines and any line holding "Transaction("; on timeout it returns what
		// it has, so the callers' size checks catch missing lines.
		for (long end = System.currentTimeMillis() + 5000; lines.size() < n && System.currentTimeMillis() < end; Thread.sleep(20)) {
			lines.clear();
			for (String line : Game.received()) {
				if (line.startsWith("iapLoaded(") || line.contains("Transaction(")) lines.add(line);
			}
		}
		return lines;
	}

	private boolean storeLogged(String prefix) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GooglePlayBilling")) {
			if (item.msg.startsWith(prefix)) return true;
		}
		return false;
	}

	/** Android's part: the buy intent opens the Play Store's purchase screen, whose result goes back. */
	private void purchaseScreen() {
		// The request code is the one the activity passed with its buy intent sender, and it goes
		// back with the result so the activity matches the result to the purchase.
		int requestCode = Shadows.shadowOf(activity).getLastIntentSenderRequest().requestCode;
		Intent buy = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
		Shadows.shadowOf(activity).callOnActivityResult(requestCode, Shadows.shadowOf(screen).getResultCode(),
				Shadows.shadowOf(screen).getResultIntent());
	}

	@Test
	public void productListReachesTheGameWithAPricePerSku() throws Exception {
		bindStore();
		start();
		requestProducts("gas_100", "gas_500", "gas_100"); // the duplicate is dropped

		List<String> lines = iap(1);
		assertEquals(1, lines.size());
		String loaded = lines.get(0);
		assertTrue(loaded, loaded.startsWith("iapLoaded("));
		assertTrue(loaded, loaded.contains("gas_100={price=$0.99, formattedPrice=$0.99, productIdentifier=gas_100,"));
		assertTrue(loaded, loaded.contains("gas_500={price=$4.99, formattedPrice=$4.99, productIdentifier=gas_500,"));
		// Counting by split: text with two "productIdentifier=" splits into three parts, so two
		// entries, one per distinct SKU.
		assertEquals(2, loaded.split("productIdentifier=").length - 1);
	}

	@Test
	public void productListFailsWithoutBillingServiceOrForAnUnknownSku() throws Exception {
		start();
		requestProducts("gas_100"); // no billing service on the device: setup fails
		assertEquals(Arrays.asList("failedTransaction(1)"), iap(1));

		bindStore();
		requestProducts("gas_100", "gas_999");
		// iap() re-reads every line, so the first failure is the one from the unbound store and
		// the second is for the unknown SKU; the logged getSkuDetails shows the bound store was
		// asked.
		assertEquals(Arrays.asList("failedTransaction(1)", "failedTransaction(1)"), iap(2));
		assertTrue(storeLogged("getSkuDetails("));
	}

	@Test
	public void unpaidPurchaseComesBackCanceled() throws Exception {
		bindStore();
		start();
		requestProducts("gas_100");
		iap(1);
		Game.call(activity, "doBuyProduct", "gas_100");
		// A result for request code 1 adds no line for the game, so it is not taken as the
		// purchase's answer.
		Shadows.shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, new Intent()); // another request's result
		assertEquals(1, iap(1).size());

		purchaseScreen();
		// Unpaid, the purchase screen's result reaches the game as a failure with code 2.
		assertEquals("failedTransaction(2)", iap(2).get(1));
	}

	@Test
	public void paidPurchaseFailsTheSignatureCheckAndNeverReachesTheServer() throws Exception {
		server = new LocalServer(0, "{\"status\":1}");
		System.setProperty("ozwonder.getGooglePlayVerificationURL", server.url("/verify"));
		// the app's key: a real RSA key, which the store stand-in's own signing key does not match
		System.setProperty("ozwonder.getGooglePlayPublicKey", Base64.encodeToString(
				KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
		bindStore();
		start();
		requestProducts("gas_100");
		iap(1);
		InAppBillingService.setPaid(true);
		Game.call(activity, "doBuyProduct", "gas_100");
		purchaseScreen();

		List<String> lines = iap(2);
		// A receipt whose signature does not match the app's key fails with code 1; nothing is
		// posted to the server and nothing is consumed.
		assertEquals("failedTransaction(1)", lines.get(1));
		assertTrue(ShadowLog.getLogsForTag("IabHelper").stream()
				.anyMatch(item -> item.msg.equals("Purchase signature verification FAILED for sku gas_100")));
		assertNull(server.next(1));
		assertFalse(storeLogged("consumePurchase("));
		// Still two lines, so the failed check adds no later store result.
		assertEquals(2, iap(2).size());
	}

	@Test
	public void adPurchaseOnTheGooglePlayPath() throws Exception {
		System.setProperty("ozwonder.getKConfigAdmobIAPUnitID", "admob-iap-unit");
		System.setProperty("admob.iap.product", "gas_ad");
		// No billing service is bound; the ad purchase is credited regardless.
		start();
		Game.received();
		Game.call(activity, "requestDisplayOffersAdmobIAP");
		InterstitialAd.setPaid(true);
		Game.received(); // the next ad loads
		Game.call(activity, "requestDisplayOffersAdmobIAP");

		// The first ad request, made unpaid, fails with code 1; the second, after the next ad
		// loads with payment on, credits the product from admob.iap.product.
		assertEquals(Arrays.asList("failedTransaction(1)", "AdIAPcompleteTransaction(gas_ad)"), iap(2));
		// Exactly one finishPurchase is logged, for the credited product.
		assertEquals(Arrays.asList("finishPurchase(gas_ad)"), ShadowLog.getLogsForTag("AdMob").stream()
				.map(item -> item.msg).filter(msg -> msg.startsWith("finishPurchase(")).toList());
	}
}
