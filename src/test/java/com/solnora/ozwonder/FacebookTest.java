/*
 * Drives the activity's Facebook calls the way the engine does, through Game.call, with the
 * account and its data given by system properties (token, profile fields, likes, friends). The
 * tests assert on calls logged under "Facebook" and on the lines the game received, counting them
 * with count(). setUp gives each test a signed-in account with a token and profile, which tests
 * change by clearing or adding properties. start() builds the activity, optionally from a saved
 * Bundle to model a process restart. tearDown clears every property in PROPERTIES.
 */
package com.solnora.ozwonder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.os.Bundle;

import com.facebook.Session;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * Includes the properties that only some tests set, so that tearDown removes them all
	 * whichever test ran.
	 */
	private static final String[] PROPERTIES = {"facebook.token", "facebook.id", "facebook.name",
			"facebook.first_name", "facebook.last_name", "facebook.likes", "facebook.friends",
			"ozwonder.getKConfigRequestPublishActions", "ozwonder.getkConfigFBFanPageID"};
	private ActivityController<OzWonderMainActivity> controller;
	private OzWonderMainActivity activity;

	@Before
	public void setUp() throws Exception {
		Game.newProcess();
		System.setProperty("facebook.token", "token-dorothy");
		System.setProperty("facebook.id", "1001");
		System.setProperty("facebook.name", "Dorothy Gale");
		System.setProperty("facebook.first_name", "Dorothy");
		System.setProperty("facebook.last_name", "Gale");
	}

	@After
	public void tearDown() {
		for (String property : PROPERTIES) {
			System.clearProperty(property);
		}
	}

	private void start(Bundle savedState) {
		controller = Robolectric.buildActivity(OzWonderMainActivity.class);
		// setup(savedState) hands the Bundle to the lifecycle calls as Android does when a process
		// comes back with saved state.
		controller = savedState == null ? controller.setup() : controller.setup(savedState);
		activity = controller.get();
	}

	private List<String> login() throws Exception {
		Game.call(activity, "onLogin");
		return Game.received();
	}

	private static List<String> facebookLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * Counts lines by prefix so that callers can ignore what follows, for example the rest of
	 * "onActivityResult(64206, 0".
	 */
	private static int count(List<String> lines, String prefix) {
		int n = 0;
		for (String line : lines) {
			if (line.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void startAndLifecycle() throws Exception {
		start(null);
		// Starting registers exactly one callback, and stopping below removes exactly one.
		assertEquals(1, count(facebookLog(), "addCallback("));
		login();
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved).pause().stop();
		assertEquals(1, count(facebookLog(), "removeCallback("));
		// The result is passed on to Facebook with its request and result codes unchanged, as the
		// logged call shows.
		activity.onActivityResult(64206, 0, null);
		assertEquals(1, count(facebookLog(), "onActivityResult(64206, 0"));

		// The process restarts with the saved state: the open session is restored as it was.
		Session.setActiveSession(null);
		start(saved);
		assertEquals(Boolean.TRUE, Game.call(activity, "isLogin"));
		// The log still holds the completion from the login above, so a count of one shows that
		// restoring reports no further completion.
		assertEquals(1, count(Game.received(), "fbLoginCompleted("));

		// The process restarts without saved state: the cached token opens a new session silently.
		Session.setActiveSession(null);
		start(null);
		List<String> received = Game.received();
		// Two completions with the token: the first login's and the one from the silent reopen.
		assertEquals(2, count(received, "fbLoginCompleted(token-dorothy)"));
		assertEquals("token-dorothy", Game.call(activity, "getAccessToken"));
	}

	@Test
	public void loginToggle() throws Exception {
		start(null);
		List<String> received = login();
		assertTrue(received.contains("fbLoginLoading()"));
		assertTrue(received.contains("fbLoginCompleted(token-dorothy)"));
		// The first tap opens the session for reading with exactly these three permissions and
		// reports loading, then completion with the token.
		assertEquals(1, count(facebookLog(), "openForRead([public_profile, email, user_friends])"));
		assertEquals("Dorothy Gale", Game.call(activity, "getFacebookUserName"));

		received = login();
		// A second tap on an open session logs out and reports completion with an empty argument.
		assertTrue(received.contains("fbLoginCompleted()"));
		assertEquals(Boolean.FALSE, Game.call(activity, "isLogin"));
		assertNull(Game.call(activity, "getAccessToken"));

		// A closed session: the first tap replaces it, the next one logs in.
		Session closed = new Session(activity);
		closed.closeAndClearTokenInformation();
		Session.setActiveSession(closed);
		login();
		// The tap on the closed session reports no completion with the token, so the count of two
		// is the first login's and this one's.
		assertEquals(2, count(login(), "fbLoginCompleted(token-dorothy)"));
	}

	@Test
	public void userInfo() throws Exception {
		// A harmless mistake the code checks for: the profile has no last name.
		System.clearProperty("facebook.last_name");
		start(null);
		// Before login the session is not open, even though the properties hold a token.
		assertEquals(Boolean.FALSE, Game.call(activity, "isLogin"));
		assertNull(Game.call(activity, "getAccessToken"));
		login();
		Game.call(activity, "updateUserinfo");
		List<String> received = Game.received();
		assertTrue(received.contains("updateUserName(Dorothy Gale)"));
		assertTrue(received.contains("updateFirstName(Dorothy)"));
		// The missing last name reaches the game as an empty string, and getFacebookLastName
		// returns "" rather than null.
		assertTrue(received.contains("updateLastName()"));
		assertTrue(received.contains("updateUserID(1001)"));
		assertEquals("1001", Game.call(activity, "getFacebookID"));
		assertEquals("Dorothy", Game.call(activity, "getFacebookFirstName"));
		assertEquals("", Game.call(activity, "getFacebookLastName"));
		assertEquals("token-dorothy", Game.call(activity, "getAccessToken"));
	}

	@Test
	public void publishPermission() throws Exception {
		start(null);
		login();
		Game.call(activity, "requestPermissions");
		Game.received();
		// Without the publish setting in the config, requestPermissions asks Facebook for nothing.
		assertEquals(0, count(facebookLog(), "requestNewPublishPermissions("));

		System.setProperty("ozwonder.getKConfigRequestPublishActions", "true");
		Game.call(activity, "requestPermissions");
		Game.received();
		Game.call(activity, "requestPermissions");
		Game.received();
		// Two calls with the setting on lead to a single logged request for publish_actions.
		assertEquals(1, count(facebookLog(), "requestNewPublishPermissions([publish_actions])"));
	}

	@Test
	public void invite() throws Exception {
		System.setProperty("facebook.friends", "2002,2003");
		start(null);
		login();
		Game.call(activity, "sendAppRequest");
		// The invite dialog is still showing until Game.received() runs the main looper, which
		// reports completion and dismisses it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		List<String> received = Game.received();
		assertTrue(received.contains("fbInviteFriendCompleted()"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pageLike() throws Exception {
		System.setProperty("ozwonder.getkConfigFBFanPageID", "oz-page");
		System.setProperty("facebook.likes", "emerald-city,oz-page");
		start(null);
		login();
		Game.call(activity, "checkPageLikes");
		assertTrue(Game.received().contains("fbCheckPageLikesCompleted()"));
		// The page ID from the config is in the likes list, and the check makes one request for
		// that page.
		assertEquals(1, count(facebookLog(), "GET /me/likes/oz-page"));
	}

	@Test
	public void events() throws Exception {
		start(null);
		// Starting logs activateApp with the app ID from resources.
		assertEquals(1, count(facebookLog(), "activateApp(" + activity.getString(R.string.facebook_app_id) + ")"));
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bet", "100");
		params.put("machine", "emerald");
		Game.call(activity, "fbLogEvent", "spin", params);
		assertEquals(1, count(facebookLog(), "logEvent(spin, {bet=100, machine=emerald})"));
	}

	@Test
	public void failuresReachTheGame() throws Exception {
		// No account: the login fails, and a fresh session lets the next login succeed.
		System.clearProperty("facebook.token");
		start(null);
		List<String> received = login();
		// With no token the login fails before reporting loading, and the session stays closed.
		assertFalse(received.contains("fbLoginLoading()"));
		assertEquals(Boolean.FALSE, Game.call(activity, "isLogin"));
		System.setProperty("facebook.token", "token-dorothy");
		assertTrue(login().contains("fbLoginCompleted(token-dorothy)"));

		// No friends to invite, and a page the user does not like.
		System.setProperty("ozwonder.getkConfigFBFanPageID", "oz-page");
		System.setProperty("facebook.likes", "emerald-city");
		Game.call(activity, "sendAppRequest");
		Game.call(activity, "checkPageLikes");
		received = Game.received();
		// The friends property is unset, so the invite fails, and the likes list lacks the
		// configured page, so the page check fails.
		assertTrue(received.contains("fbInviteFriendFailed()"));
		assertTrue(received.contains("fbCheckPageLikesFailed()"));
	}
}
