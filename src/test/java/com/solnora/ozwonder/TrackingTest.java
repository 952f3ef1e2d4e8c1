/*
 * Checks that the activity's tracking calls reach the analytics and crash-reporting libraries,
 * each of which logs under its own tag. Before each test, the Crittercism app id is set as a
 * system property; after each test, it and the crash flag are cleared. One test sets the crash
 * flag and checks that startup reports the crash to the game. The other makes game calls and
 * matches the logged lines.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertTrue;

import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Tracking: analytics and crash reporting, from the game's calls and the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private static final String CRITTERCISM = "ozwonder.getCrittercismAndroidGoogleAppId";
	private static final String CRASHED = "crittercism.crashedOnLastLoad";

	@Before
	public void device() throws Exception {
		Game.newProcess();
		// Set before the activity starts, because the property is read there.
		System.setProperty(CRITTERCISM, "critter-app");
	}

	@After
	public void clearSettings() {
		System.clearProperty(CRITTERCISM);
		System.clearProperty(CRASHED);
	}

	private static OzWonderMainActivity start() {
		return Robolectric.buildActivity(OzWonderMainActivity.class).setup().get();
	}

	/** What the service behind the tag was handed, one line each. */
	private static String sent(String tag) {
		Game.received();
		// Joins the messages with newlines so that contains can match a single whole call.
		return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).collect(Collectors.joining("\n"));
	}

	@Test
	public void crashOnLastRunReachesGameOnStart() {
		System.setProperty(CRASHED, "true");
		start();
		assertTrue(Game.received().contains("trackUncaughtException()"));
		assertTrue(sent("Crittercism").contains("crashed on last load"));
	}

	@Test
	public void trackingCallsReachTheirServices() throws Exception {
		OzWonderMainActivity a = start();
		// The email field is empty in this expected line.
		assertTrue(sent("AppsFlyer").contains("event AppLoad_Android() of com.solnora.ozwonder"
				+ " [key ozwonder-appsflyer-key, app ozwonder-android, email ]"));

		Game.call(a, "googleAnalyticsTrack", "Lobby");
		Game.call(a, "googleAnalyticsTrackTxn", "gas_100", 2.5, "EUR", 2.0, 0.2, "sale");
		Game.call(a, "googleAnalyticsTrackTiming", "load", "lobby", 3L);
		String ga = sent("GoogleAnalytics");
		assertTrue(ga.contains("send {hitType=appview, screenName=Lobby, trackingId=UA-OZWONDER-1}"));
		// The test expects USD in both hits, even though EUR was passed to the call.
		assertTrue(ga.contains("currencyCode=USD, hitType=transaction, revenue=2.5"));
		assertTrue(ga.contains("category=sale(0.2), currencyCode=USD, hitType=item, name=gas_100, price=2.5, quantity=1"));
		// The 3 passed in is expected as value=3000.
		assertTrue(ga.contains("{category=load, hitType=timing, trackingId=UA-OZWONDER-1, value=3000, variable=lobby}"));

		Game.call(a, "adjustTrackTxn", "gas_100", 2.5, "EUR", 2.0, 0.2, "sale");
		// 2.5 is expected as 250.0, in cents.
		assertTrue(sent("Adjust").contains("trackRevenue(250.0, ozwonder-purchase, {productName=gas_100})"));
		Game.call(a, "Purchase_event", "2.5");
		assertTrue(sent("AppsFlyer").contains("event purchase_Android(2.5)"));

		Game.call(a, "beginTransaction", "spin");
		Game.call(a, "increaseTransactionValude", "spin", 150L);
		Game.call(a, "increaseTransactionValude", "spin", 50L);
		Game.call(a, "endTransaction", "spin");
		Game.call(a, "beginTransaction", "bonus");
		Game.call(a, "failTransaction", "bonus");
		Game.call(a, "leaveBreadcrumb", "lobby shown");
		String critter = sent("Crittercism");
		// 150 + 50 gives the expected value of 200.
		assertTrue(critter.contains("transaction spin ended with value 200"));
		// Bonus was never increased, so it fails with value 0.
		assertTrue(critter.contains("transaction bonus failed with value 0"));
		assertTrue(critter.contains("of test-device: lobby shown"));
	}
}
