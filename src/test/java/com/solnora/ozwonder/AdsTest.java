package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import com.solnora.jpgolden.JPGoldenMainActivity;

/**
 * Ads (rewarded videos and display ads): the game's ad calls into the activity, made as the engine
 * makes them through JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private static final String K = "ozwonder.getKConfig";
	private static final String[] SETTINGS = { "applovin.sdk.key", "gms.ads.advertisingId",
			K + "UnityAndroidID", K + "HyprMXAndroidPropID", K + "HyprMXAndroidDistID",
			K + "AdColonyAndroidAppID", K + "AdColonyAndroidZoneID", K + "AdColonyAmazonAppID",
			K + "ChartboostAndroidAppID", K + "ChartboostAndroidAppSign", K + "ChartboostAmazonAppID",
			K + "AdmobUnitID", K + "AdmobIAPUnitID", K + "NendAndroidAppID" };

	@Before
	public void device() throws Exception {
		// Clears the static singletons and sets ANDROID_ID, so each test starts like a fresh
		// process and not with the last test's activity or stores.
		Game.newProcess();
	}

	@After
	public void clearSettings() {
		// System properties are JVM-wide, so anything left set would change how the next test's
		// networks start.
		for (String s : SETTINGS) {
			System.clearProperty(s);
		}
	}

	private static void set(String... namesAndValues) {
		// Takes name/value pairs. An odd count sets every full pair, then throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			System.setProperty(namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	/** The activity started as Android starts it, with what start-up logged cleared. */
	private static <T extends Activity> T start(Class<T> c) {
		T a = Robolectric.buildActivity(c).setup().get();
		// Idles the main looper so work that start-up posted has run before the test looks. The
		// lines it logged stay in ShadowLog.
		Game.received();
		return a;
	}

	private static List<String> logged(String tag) {
		// Idle first, or lines that are still posted to the main looper would be missing from the
		// tag's log.
		Game.received();
		return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).toList();
	}

	/** A call from the engine's own thread, so that what it posts to the UI thread runs after it returns. */
	private static Object fromGlThread(Object a, String method) throws Exception {
		// A one-slot array because the lambda can only capture effectively final locals. It holds
		// either the return value or the thrown exception, so a failure comes back as a value and
		// is not rethrown.
		Object[] result = new Object[1];
		Thread gl = new Thread(() -> {
			try {
				result[0] = Game.call(a, method);
			} catch (Exception e) {
				result[0] = e;
			}
		});
		gl.start();
		// After join the call has returned, but what it posted waits in the main looper until the
		// next Game.received() idles it.
		gl.join();
		return result[0];
	}

	private static void await(String line, int times) throws InterruptedException {
		// Polls every 100 ms for at most 50 rounds, about 5 s. The assert then wants the exact
		// count, so more lines than times fails too.
		for (int i = 0; i < 50 && Collections.frequency(Game.received(), line) < times; i++) {
			Thread.sleep(100);
		}
		assertEquals(line, times, Collections.frequency(Game.received(), line));
	}

	@Test
	public void adSetupOnStart() throws Exception {
		// HyprMX has a property id but no distributor id: its setup fails, the networks after it start.
		set(K + "UnityAndroidID", "unity-7", K + "HyprMXAndroidPropID", "mx-prop",
				K + "AdColonyAndroidAppID", "ac-app", K + "AdColonyAndroidZoneID", "ac-zone",
				K + "AdColonyAmazonAppID", "ac-amazon", K + "ChartboostAndroidAppID", "cb-app",
				K + "ChartboostAndroidAppSign", "cb-sign", K + "ChartboostAmazonAppID", "cb-amazon",
				K + "AdmobUnitID", "admob-unit", "gms.ads.advertisingId", "adid-42");
		OzWonderMainActivity a = start(OzWonderMainActivity.class);

		assertTrue(logged("UnityAds").contains("init(OzWonderMainActivity, unity-7)"));
		assertTrue(logged(OzWonderMainActivity.LOG_TAG).stream().anyMatch(l -> l.startsWith("ads: hyprMX ini fail")));
		assertTrue(logged("AdColony").contains("configure(OzWonderMainActivity, AdColony, ac-app, [ac-zone])"));
		assertTrue(logged("Chartboost").contains("startWithAppId(OzWonderMainActivity, cb-app, cb-sign)"));
		assertTrue(logged("AdMob").contains("ad for admob-unit loaded"));
		// The advertising id arrives from another thread after start-up, so poll for up to 5 s
		// before asserting.
		for (int i = 0; i < 50 && Game.call(a, "getAdvertisingID") == null; i++) {
			Thread.sleep(100);
		}
		assertEquals("adid-42", Game.call(a, "getAdvertisingID"));
	}

	@Test
	public void rewardedVideoReportedAtOnce() throws Exception {
		set("applovin.sdk.key", "al-key", K + "UnityAndroidID", "unity-7");
		OzWonderMainActivity a = start(OzWonderMainActivity.class);
		// Game.received() reads ShadowLog, so clearing it leaves only this request's lines in the
		// exact-order assert.
		ShadowLog.clear();

		assertEquals(true, Game.call(a, "requestOffersApplovin"));
		assertEquals(Arrays.asList("onStarted()", "increaseFeqCapApplovin()", "onFinish()"), Game.received());
		// Cleared again so Unity's list does not start with Applovin's three lines.
		ShadowLog.clear();
		assertEquals(true, Game.call(a, "requestOffersUnity"));
		assertEquals(Arrays.asList("onStarted()", "onFinish()"), Game.received());
	}

	@Test
	public void rewardedVideoRewardedAfterTwoSeconds() throws Exception {
		set(K + "ChartboostAndroidAppID", "cb-app", K + "ChartboostAndroidAppSign", "cb-sign",
				K + "AdColonyAndroidAppID", "ac-app", K + "AdColonyAndroidZoneID", "ac-zone",
				K + "HyprMXAndroidPropID", "mx-prop", K + "HyprMXAndroidDistID", "mx-dist");
		OzWonderMainActivity a = start(OzWonderMainActivity.class);
		ShadowLog.clear();

		assertEquals(true, Game.call(a, "requestOffersChartboost"));
		// The code reports Chartboost's close as an abort, before the delayed reward.
		assertEquals(Arrays.asList("onStarted()", "onAbort()"), Game.received());
		assertEquals(true, Game.call(a, "requestOffersAdColony"));
		assertEquals(true, Game.call(a, "requestOffersHyprMX"));
		// Idles the looper so the HyprMX request has started its activity before the result is
		// handed back.
		Game.received();
		// HyprMX plays its offer as an activity for result; Android hands back its end.
		ShadowActivity.IntentForResult offer = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(offer.intent, Activity.RESULT_OK, null);

		// One onFinish() per network, and they arrive late, so wait for all three rather than
		// assert right away.
		await("onFinish()", 3);
		for (String network : new String[] { "Chartboost", "AdColony", "HyprMX" }) {
			assertTrue(Game.received().contains("increaseFeqCap" + network + "()"));
		}
	}

	@Test
	public void displayAds() throws Exception {
		set("applovin.sdk.key", "al-key", K + "ChartboostAndroidAppID", "cb-app",
				K + "ChartboostAndroidAppSign", "cb-sign", K + "AdmobUnitID", "admob-unit",
				K + "AdmobIAPUnitID", "admob-iap-unit", K + "NendAndroidAppID", "1234");
		OzWonderMainActivity a = start(OzWonderMainActivity.class);

		assertEquals(true, Game.call(a, "requestDisplayOffersApplovin"));
		// An empty location means "Default"; it was not cached yet, so the miss caches it.
		assertEquals(false, Game.call(a, "requestDisplayOffersChartboost", ""));
		// Idles the looper so the caching that the miss started has run before the second request.
		Game.received();
		assertEquals(true, Game.call(a, "requestDisplayOffersChartboost", ""));
		// AdMob's answer is read after posting the show, which uses the ad up when run at once.
		assertEquals(true, fromGlThread(a, "requestDisplayOffersAdmob"));
		assertEquals(true, fromGlThread(a, "requestDisplayOffersAdmobIAP"));
		assertTrue(logged(OzWonderMainActivity.LOG_TAG).containsAll(Arrays.asList("ads: display ads was hidden",
				"ads: admob ad closed ", "ads: admobIAP ad closed ")));

		// The Japanese builds show Geniee's interstitial instead, for the zone id in the config.
		System.clearProperty("applovin.sdk.key");
		JPGoldenMainActivity jp = start(JPGoldenMainActivity.class);
		assertEquals(true, Game.call(jp, "requestDisplayOffersApplovin"));
		assertTrue(logged("Geniee").contains("zone 1234 displayed and closed"));
	}

	@Test
	public void requestsWithNothingReadyShowNothing() throws Exception {
		// No ids are set, so every network starts unconfigured.
		OzWonderMainActivity a = start(OzWonderMainActivity.class);
		ShadowLog.clear();

		for (String request : new String[] { "requestOffersApplovin", "requestOffersUnity",
				"requestOffersAdColony", "requestOffersChartboost", "requestDisplayOffersApplovin",
				"requestDisplayOffersAdmob" }) {
			// The request name is the assert message, so a failure names the network that showed
			// something.
			assertEquals(request, false, Game.call(a, request));
		}
		// Chartboost, started without ids, fails to cache the video the request asks for.
		assertEquals(Arrays.asList("onError()"), Game.received());
	}
}
