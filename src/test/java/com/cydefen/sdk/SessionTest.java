/*
 * Exercises the SDK session under Robolectric: start-up from the application's metadata, events
 * after start, requests queued before start and answered afterwards, cancellation, rejection of
 * data that cannot become JSON, sync timeouts and URL handling. Native calls are observed through
 * what the tango_sdk tag logs, read with logged. Answers are observed through callback, which
 * keeps only those delivered on the main looper. freshSession and logged are static, so
 * DriversTest reuses them to reset the singletons and read the same logs.
 */
package com.cydefen.sdk;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	/**
	 * The error code every answered request in these tests must carry.
	 */
	private static final int NOT_INSTALLED = ErrorCode.TANGO_SDK_TANGO_APP_NOT_INSTALLED.getValue();
	private final Application app = RuntimeEnvironment.getApplication();
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();
	private final List<Response> answered = new ArrayList<>();
	/**
	 * An answer delivered off the main looper is dropped, so awaitAnswers' count falls short and
	 * the test fails; this also checks the delivery thread.
	 */
	private final Callback callback = r -> { if (Looper.myLooper() == Looper.getMainLooper()) answered.add(r); };

	/**
	 * The session a new process gets. The JVM keeps the SDK's singletons across tests, so the last
	 * session is stopped, both singletons are dropped and the application is created again (if asked).
	 */
	public static Session freshSession(boolean createApp) throws Exception {
		Field f = SessionFactory.class.getDeclaredField("session");
		f.setAccessible(true);
		// stopInternal runs on the previous session before the field is cleared, so getSession
		// below has to build a new one.
		if (f.get(null) != null) ((SessionImpl) f.get(null)).stopInternal();
		f.set(null, null);
		// Telephony's instance is dropped as well, so it is created afresh, as in a new process.
		f = com.prisatro.telephony.Telephony.class.getDeclaredField("s_self");
		f.setAccessible(true);
		f.set(null, null);
		// With createApp false nothing initialises the session, and the caller must do it, as
		// cancelledRequestsAndUnwritableDataGetNoAnswer does with initForNative.
		if (createApp) RuntimeEnvironment.getApplication().onCreate();
		return SessionFactory.getSession();
	}

	public static boolean logged(String tag, String text) {
		// Runs tasks already posted to the main looper first, so anything they log is counted.
		// logged("", "") is used elsewhere just for this idling.
		ShadowLooper.idleMainLooper();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(text)) return true;
		return false;
	}

	private void awaitAnswers(int count) throws InterruptedException {
		// Polls up to 300 times, 10 ms apart (about 3 s), idling the main looper so posted answers
		// run. The extra 50 ms and idle let a surplus answer arrive, so the equality catches too
		// many answers as well as too few.
		for (int i = 0; i < 300 && answered.size() < count; i++) { Thread.sleep(10); ShadowLooper.idleMainLooper(); }
		Thread.sleep(50);
		ShadowLooper.idleMainLooper();
		assertEquals(count, answered.size());
	}

	@Test
	public void applicationInitialisesTheSessionAndTheCallersStartHearsEvents() throws Exception {
		Session s = freshSession(true);
		assertTrue(s.isInitialized());
		assertTrue(logged("tango_sdk", "nativeInit(ozwonder-tango, ozwondertango, )"));
		// The session itself is created only once start runs.
		assertFalse(logged("tango_sdk", "nativeCreateSession()"));

		List<Integer> heard = new ArrayList<>();
		assertTrue(s.start(e -> heard.add(e.eventCode)));
		assertTrue(logged("tango_sdk", "nativeCreateSession()"));
		((SessionImpl) s).processEventNotification(new Event(3));
		ShadowLooper.idleMainLooper();
		assertEquals(asList(3), heard);

		// Removing the scheme from the manifest metadata makes the next start-up fail before
		// nativeInit.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("tango_sdk_scheme");
		// Clearing the log keeps the earlier nativeInit entry from satisfying the final check.
		ShadowLog.clear();
		freshSession(true);
		assertTrue(logged(app.getPackageName(), "no metadata key 'tango_sdk_scheme'"));
		assertTrue(logged("com.cydefen.sdk.TangoSDKInitializer", "Session.init() failed"));
		assertFalse(logged("tango_sdk", "nativeInit"));
	}

	@Test
	public void requestsMadeBeforeStartAreAnsweredForTheirIdOnTheMainLooper() throws Exception {
		Session s = freshSession(true);
		SharingData data = new SharingData();
		data.setCaption("Big win");
		data.addUserParameter("room", "7");
		// Five requests are made before start. Their ids are later compared, as a set, with the
		// ids of the five answers.
		Set<Integer> ids = new HashSet<>(asList(s.authenticate(activity, callback),
				s.getMyProfile(activity, callback),
				s.setPossessions(activity, asList(new Possession("gems", 12)), callback),
				s.getComputedMetrics(activity, asList("acc1"), asList(new Metrics("score", 7.5, "MAX")), callback),
				s.share(activity, data, asList("acc2"), callback)));
		ShadowLooper.idleMainLooper();
		// Nothing is answered until start, even after the looper idles.
		assertTrue(answered.isEmpty());
		assertTrue(s.start(e -> {}));
		awaitAnswers(5);
		Set<Integer> answeredIds = new HashSet<>();
		for (Response r : answered) {
			answeredIds.add(r.getRequestId());
			assertEquals(NOT_INSTALLED, r.getErrorCode().intValue());
		}
		assertEquals(ids, answeredIds);
		// The queued requests reached native code as JSON: possessions as ItemId and Value,
		// metrics with their rollups as a list, and sharing data with its caption and user
		// parameters.
		assertTrue(logged("tango_sdk", "nativeSetPossessions({\"Possessions\":[{\"ItemId\":\"gems\",\"Value\":12}]})"));
		assertTrue(logged("tango_sdk", "{\"EncodedAccountIds\":[\"acc1\"],\"ComputedMetrics\":[{\"MetricId\":\"score\",\"Value\":7.5,\"RollUps\":[\"MAX\"]}]}"));
		assertTrue(logged("tango_sdk", "\"caption_text\":\"Big win\""));
		assertTrue(logged("tango_sdk", "\"parameters\":{\"room\":\"7\"}"));

		Response sync = s.getMyProfileSync(activity, 2);
		// A sync request takes the next id after the largest async one: if the five got 1 to 5,
		// this one gets 6.
		assertEquals(Collections.max(ids) + 1, sync.getRequestId());
		assertEquals(NOT_INSTALLED, sync.getErrorCode().intValue());
		assertFalse(s.isAuthenticated() || s.tangoIsInstalled() || s.tangoHasSdkSupport());
	}

	@Test
	public void cancelledRequestsAndUnwritableDataGetNoAnswer() throws Exception {
		Session s = freshSession(false);
		// The application was not created, so initForNative does the init that onCreate performed
		// in the other tests.
		assertTrue(s.initForNative(activity, "ozwonder-tango", "ozwondertango"));
		int cancelled = s.getGifts(activity, callback);
		int kept = s.getGifts(activity, callback);
		// Cancelled before start, so after start only the second request is answered.
		s.cancelRequest(cancelled);
		// Before start, the sync call gets no answer and returns TANGO_SDK_SYNC_TIMEOUT. It runs
		// on another thread so that the 5 s limit on get keeps a hang from blocking the test.
		Future<Response> unanswered = Executors.newSingleThreadExecutor().submit(() -> s.getMyProfileSync(activity, 1));
		assertEquals(ErrorCode.TANGO_SDK_SYNC_TIMEOUT.getValue(), unanswered.get(5, TimeUnit.SECONDS).getErrorCode().intValue());
		assertTrue(s.start(null));
		awaitAnswers(1);
		assertEquals(kept, answered.get(0).getRequestId());

		// A null possession, a NaN metric and a downloads-provider content URI each make the
		// request return id 0.
		assertEquals(0, s.setPossessions(activity, asList((Possession) null), callback));
		assertEquals(0, s.setRawMetrics(activity, asList(new Metrics("time", Double.NaN)), callback));
		SharingData download = new SharingData();
		download.setMedia(Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A12"), "image/png");
		assertEquals(0, s.share(activity, download, null, callback));
		// The sync form reports the same kind of refusal as TANGO_SDK_WRAPPER_INVALID_JSON, here
		// for an infinite value.
		Response refused = s.getComputedMetricsSync(activity, 1, asList("acc1"),
				asList(new Metrics("time", Double.POSITIVE_INFINITY)));
		assertEquals(ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(), refused.getErrorCode().intValue());
		// None of the refused requests reached native code.
		assertFalse(logged("tango_sdk", "nativeSetPossessions") || logged("tango_sdk", "Metrics("));
	}

	@Test
	public void handleUrlReturnsTheTypeAndParametersTheCoreAnswered() throws Exception {
		Session s = freshSession(true);
		// tango_gift_id is sorted into the SDK parameters and decoded (%20 becomes a space), while
		// from stays a user parameter.
		HandleUrlResult gift = s.handleUrl("ozwondertango://gift?tango_gift_id=g%201&from=ann");
		assertEquals(HandleUrlResultType.HANDLE_URL_RESULT_GIFT_MESSAGE_RECEIVED, gift.getHandleUrlResultType());
		assertEquals(Collections.singletonMap("tango_gift_id", "g 1"), gift.getSdkParameters());
		assertEquals(Collections.singletonMap("from", "ann"), gift.getUserParameters());
		// Rebuilding from toJSONString must give back the same type and both parameter maps.
		HandleUrlResult back = new HandleUrlResult(gift.toJSONString());
		assertEquals(gift.getHandleUrlResultType(), back.getHandleUrlResultType());
		assertEquals(gift.getSdkParameters(), back.getSdkParameters());
		assertEquals(gift.getUserParameters(), back.getUserParameters());
		// A URL with another scheme needs no action.
		assertEquals(HandleUrlResultType.HANDLE_URL_RESULT_NOT_ACTION_NEEDED,
				s.handleUrl("ozwonder://promo_code?code=1").getHandleUrlResultType());
	}
}
