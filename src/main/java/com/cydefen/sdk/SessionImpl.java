/*
 * Connects an app to a native library through JNI. The init methods load the library, give the
 * application context to helper modules and run native initialization, and start creates a native
 * session plus a dispatcher thread. Most request methods call a native function that returns a
 * request id. They then either register a callback in AsyncMode or block in getBlockingResponse in
 * BlockingMode. Replies enter responseMap through postSessionUpdate, where PostSessionUpdateThread
 * matches each to its registered mode and either posts its callback to the main looper or hands it
 * to a waiting caller through blockingResponseMap and a lock condition. The init overloads that
 * take an Activity, or a Context with an EventHandler, call start themselves; init(Context) and
 * initForNative do not, so start must follow them before callbacks or events can be delivered.
 */
package com.cydefen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.prisatro.adutil.AdUtil;
import com.prisatro.ipc.CommunicatorToService;
import com.prisatro.ipc.TaskStateController;
import com.prisatro.iphelper.IpHelper;
import com.prisatro.localstorage.LocalStorage;
import com.prisatro.mail.MailSender;
import com.prisatro.network.Network;
import com.prisatro.telephony.Telephony;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * updateDriversContext registers this object as CommunicatorToService's task state controller.
 * postSessionUpdate, processEventNotification and bringToForeground are public entry points that
 * nothing in this class calls.
 */
public class SessionImpl implements Session, TaskStateController {

    private static final String TAG = "tango.sdk.Session";
    /**
     * Broadcast action for connectivity changes, matched by the Network receiver that initP
     * registers.
     */
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Library that initP loads when no name is supplied. init(Context) relies on it when the
     * tango_sdk_lib metadata key is missing or empty, and System.loadLibrary maps the name to the
     * platform's file naming.
     */
    private static final String DEFAULT_TANGO_SDK_LIB = "tango_sdk";

    /**
     * Guards the handoff through blockingResponseMap between the dispatcher thread and callers
     * blocked in getBlockingResponse. notEmpty is signalled for every blocking reply, so each
     * waiter rechecks whether its own id has arrived.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    /**
     * Replies not yet dispatched, keyed by request id. This map's own monitor, not lock, guards
     * it, and that monitor carries the wait/notify between postSessionUpdate and the dispatcher
     * thread.
     */
    private final ConcurrentMap<Integer, Response> responseMap = new ConcurrentHashMap<Integer, Response>();
    /**
     * Replies routed to BlockingMode requests, each waiting for the matching getBlockingResponse
     * to read and remove it.
     */
    private final ConcurrentMap<Integer, Response> blockingResponseMap = new ConcurrentHashMap<Integer, Response>();
    /**
     * Callbacks of AsyncMode requests. An entry leaves once its callback is posted, or through
     * cancelRequest.
     */
    private final ConcurrentMap<Integer, Callback> callbackMap = new ConcurrentHashMap<Integer, Callback>();
    /**
     * Mode per request id. The dispatcher routes a reply only once its id is present here, and
     * removes the entry when it routes the reply.
     */
    private final ConcurrentMap<Integer, SessionMode> requestModeMap = new ConcurrentHashMap<Integer, SessionMode>();

    /**
     * Seconds that getBlockingResponse uses when the caller passes zero or a negative timeout.
     */
    private static final int DEFAULT_TIMEOUT = 5;
    /**
     * Set by start and cleared by stopInternal. processEventNotification drops events while it is
     * null.
     */
    private EventHandler m_eventHandler;

    /**
     * Application context, assigned as the last step of a successful initP. A non-null value marks
     * the object as initialized, so repeated init calls return true without doing anything.
     */
    private Context context;
    /**
     * Main-looper Handler created by start. A non-null value means started; stopInternal sets it
     * back to null.
     */
    private Handler handler;
    /**
     * Activity class that bringToForeground launches. initP sets it, and each request method
     * overwrites it with the calling activity's class, so it tracks the most recent caller.
     */
    private Class lastActivity;
    /**
     * Registered on the application context by initP, for ACTION_VIEW intents with the callback
     * scheme.
     */
    private LogCommandReceiver m_logCommandReceiver;
    /**
     * Registered on the application context by initP, for connectivity change broadcasts.
     */
    private Network m_networkReceiver;
    /**
     * Dispatcher thread, created and started by start and joined by stopInternal.
     */
    private PostSessionUpdateThread m_thread;

    /**
     * Package-private, so instances are created only inside com.cydefen.sdk. All setup happens
     * later in init and start.
     */
    SessionImpl() {}

    /**
     * Drains responseMap. It waits on the map's monitor until a reply arrives or a stop is
     * requested, then routes every reply whose request mode is known.
     */
    private class PostSessionUpdateThread extends Thread {
        private SessionImpl m_instance;
        /**
         * Read and written only while holding responseMap's monitor, so the flag is visible across
         * threads without being volatile.
         */
        private boolean m_running;

        public PostSessionUpdateThread(final SessionImpl instance) {
            super("PostSessionUpdateThread");
            m_instance = instance;
            m_running = true;
        }

        /**
         * Clears the flag under the same monitor the run loop waits on, so a thread blocked in
         * wait() wakes and sees the stop right away.
         */
        public void setStopped() {
            synchronized(m_instance.responseMap) {
                m_running = false;

                // Notify in case we are blocked on wait()
                m_instance.responseMap.notifyAll();
            }
        }

        private boolean isRunning() {
            synchronized(m_instance.responseMap) {
                return m_running;
            }
        }

        /**
         * Each pass of the outer loop holds responseMap's monitor for the whole scan, so
         * postSessionUpdate cannot add a reply in the middle of a scan.
         */
        public void run() {
            while(isRunning()) {
                synchronized(m_instance.responseMap) {
                    // Loops because wait() can return spuriously or after a notify. Interrupts are
                    // swallowed and the condition is checked again.
                    while (m_instance.responseMap.isEmpty() && m_running == true) {
                        try {
                            m_instance.responseMap.wait();
                        } catch (Exception ex) {
                            // do nothing
                        }
                    }

                    // Checked again because setStopped may have ended the wait while replies were
                    // still queued; those replies are then left undelivered.
                    if(m_running) {
                        // The iterator's remove keeps iteration valid while routed entries are
                        // dropped from the map being scanned.
                        Iterator<Map.Entry<Integer, Response>> iter = m_instance.responseMap.entrySet().iterator();

                        while (iter.hasNext()) {
                            Map.Entry<Integer, Response> entry = iter.next();
                            Integer key = entry.getKey();
                            final Response response = entry.getValue();
                            // An id with no mode yet stays for a later pass. This covers a reply
                            // that arrives before an async method puts AsyncMode, or before
                            // getBlockingResponse puts BlockingMode, since both puts happen after
                            // the native call has returned the id.
                            if (m_instance.requestModeMap.containsKey(key) == false) {
                                // Keep in map..
                            } else
                            {
                                // Responses with error code 1 stay in the map
                                if (response.getErrorCode().intValue() == 1)
                                    continue;

                                // Enum constants are singletons, so comparing with == is exact.
                                // Any mode other than AsyncMode takes the blocking branch.
                                if (m_instance.requestModeMap.get(key) == SessionMode.AsyncMode) {
                                    // The callback is looked up by response.requestId and the mode
                                    // by the map key. postSessionUpdate stores each reply under
                                    // its own requestId, so the two agree.
                                    final Callback callback = m_instance.callbackMap.get(response.requestId);
                                    if (callback != null) {
                                        Runnable handleCallback = new Runnable() {
                                            public void run() {
                                                callback.process(response);
                                            }
                                        };

                                        // Posting runs the callback on the main thread, outside
                                        // the responseMap monitor, so a slow callback does not
                                        // hold up dispatching.
                                        handler.post(handleCallback);
                                        // Each callback fires once. Because the mode is removed
                                        // below as well, a later reply with the same id finds no
                                        // mode and stays in the map.
                                        m_instance.callbackMap.remove(response.requestId);
                                    } else
                                    {
                                        // Keep in map..
                                        continue;
                                    }
                                } else {
                                    // Sync
                                    m_instance.lock.lock();
                                    // The reply is published under lock and all waiters are
                                    // signalled. Every blocked getBlockingResponse wakes, checks
                                    // for its own id and goes back to waiting if the reply is not
                                    // its own.
                                    m_instance.blockingResponseMap.put(key, response);
                                    m_instance.notEmpty.signalAll();
                                    m_instance.lock.unlock();
                                }

                                // The mode entry and the queued reply are dropped together, so a
                                // routed reply leaves nothing behind in either map.
                                m_instance.requestModeMap.remove(key);
                                iter.remove();
                            }
                        }
                        } else {
                            // Leaves the outer loop while still holding the monitor; run then
                            // returns, which lets stopInternal's join finish.
                            Log.v(TAG, "detected stop request, stopping thread");
                            break;
                        }
                }
            }
        }

    }

    /**
     * Uses the activity's class as the launch activity and the default library, then starts a
     * session with no event handler. It returns false if initialization fails, otherwise start's
     * result.
     */
    public synchronized boolean init(Activity activity, String appName, String callbackScheme) {
        Log.v(TAG, "init(activity=" + activity + " appName=" + appName + " callbackScheme="
                + callbackScheme + ")" );

        if (!initP(activity, appName, callbackScheme, activity.getClass(), null)) {
            return false;
        }
        return start(null);
    }

    /**
     * Same as the overload above, except that start keeps eventHandler for
     * processEventNotification.
     */
    public synchronized boolean init(Activity activity, String appName, String callbackScheme,
            EventHandler eventHandler) {
        Log.v(TAG, "init(activity=" + activity + " appName=" + appName + " callbackScheme="
                + callbackScheme + " eventHandler=" + eventHandler + ")" );

        if (!initP(activity, appName, callbackScheme, activity.getClass(), null)) {
            return false;
        }
        return start(eventHandler);
    }

    /**
     * For callers without an Activity; the class to relaunch in bringToForeground is passed
     * explicitly.
     */
    public synchronized boolean init(Context context, Class launchActivity, String appName,
            String callbackScheme, EventHandler eventHandler) {
        Log.v(TAG, "init(context=" + context + " launchActivity=" + launchActivity + " appName="
                + appName + " callbackScheme=" + callbackScheme + " eventHandler=" + eventHandler
                + ")" );

        if (!initP(context, appName, callbackScheme, launchActivity, null)) {
            return false;
        }
        return start(eventHandler);
    }

    /**
     * Reads its configuration from the application's manifest meta-data instead of from arguments.
     * It initializes without starting a session, so start must be called afterwards. Log lines use
     * the package name as their tag.
     */
    public synchronized boolean init(Context context) {
        String packageName = context.getPackageName();

        Log.v(packageName, "init(context=" + context + ")");

        // Checked before the package lookup so that a repeat call does no work; initP makes the
        // same check again.
        if (this.context != null) {
            Log.v(packageName, "init: already initialized, ignoring");
            return true;
        }

        ApplicationInfo appInfo;
        PackageManager pmgr = context.getPackageManager();
        try {
            // Without GET_META_DATA the returned ApplicationInfo carries no metaData bundle.
            appInfo = pmgr.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            Log.e(packageName, "init: cannot get metadata: could not find package '" + packageName
                    + "'");
            return false;
        }

        // metaData is null when the manifest declares no meta-data entries. All four values then
        // stay null, and the app id check below fails.
        Bundle b = appInfo.metaData;
        String appId = null;
        String scheme = null;
        String mainActivityName = null;
        String libName = null;
        if (b != null) {
            appId = b.getString("tango_sdk_app_id");
            scheme = b.getString("tango_sdk_scheme");
            mainActivityName = b.getString("tango_sdk_main_activity");
            libName = b.getString("tango_sdk_lib");
        }
        Log.v(packageName, "init: app_id=" + appId + " scheme=" + scheme + "'"
                + " main_activity=" + mainActivityName);

        // App id and scheme are required. The main activity can be detected below, and initP
        // supplies a default library name.
        if (TextUtils.isEmpty(appId)) {
            Log.e(packageName, "init: no metadata key 'tango_sdk_app_id', cannot determine App ID");
            return false;
        }

        if (TextUtils.isEmpty(scheme)) {
            Log.e(packageName, "init: no metadata key 'tango_sdk_scheme', cannot determine App ID");
            return false;
        }

        if (TextUtils.isEmpty(mainActivityName)) {
            Log.v(packageName,
                    "init: no metadata key 'tango_sdk_main_activity', detecting action.MAIN");
        }

        // Auto-detect if needed
        if (TextUtils.isEmpty(mainActivityName)) {
            // Resolves an ACTION_MAIN intent restricted to this package. If nothing matches, main
            // is null and init returns false below.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setPackage(packageName);
            ResolveInfo main = pmgr.resolveActivity(mainIntent, 0);
            if (main != null && main.activityInfo != null) {
                mainActivityName = main.activityInfo.name;
                Log.v(packageName, "init: detected main activity " + mainActivityName);
            }

            if (TextUtils.isEmpty(mainActivityName)) {
                Log.e(packageName,
                        "init: cannot detect main activity and no metadata key 'tango_sdk_main_activity'");
                return false;
            }
        }

        Class activityCls;
        try {
            // Class.forName needs a fully qualified class name, so a short metadata value such as
            // ".MainActivity" ends up in the catch and init returns false.
            activityCls = Class.forName(mainActivityName);
        } catch (Exception e) {
            Log.e(packageName, "init: cannot find class for main activity '" + mainActivityName
                    + "' : " + e + ".");
            return false;
        }

        // The metadata app id is passed where the other overloads pass appName.
        return initP(context, appId, scheme, activityCls, libName);
    }

    /**
     * Initializes without creating a session or dispatcher thread, so start has to be called
     * separately before callbacks are delivered.
     */
    public synchronized boolean initForNative(Activity activity, String appName, String callbackScheme) {
        Log.v(TAG, "initForNative(activity=" + activity + " appName=" + appName + " callbackScheme="
                + callbackScheme + ")");
        return initP(activity, appName, callbackScheme, activity.getClass(), null);
    }

    public synchronized boolean initForNative(Context context, Class launchActivity, String appName,
            String callbackScheme) {
        Log.v(TAG, "initForNative(context=" + context + " launchActivity=" + launchActivity
                + " appName=" + appName + " callbackScheme=" + callbackScheme + ")");
        return initP(context, appName, callbackScheme, launchActivity, null);
    }

    /**
     * Shared initialization: load the library, give the application context to the helpers, run
     * nativeInit, then register the receivers. this.context is assigned last, so a failure at any
     * step leaves the object uninitialized and a later call tries every step again.
     */
    private boolean initP(Context context, String appName, String callbackScheme,
            Class launchActivity, String libName) {
        Log.v(TAG, "initP(context=" + context + " appName=" + appName + " callbackScheme="
                + callbackScheme + ")");

        if (this.context != null) {
            Log.w(TAG, "initP: already initialized, ignoring");
            return true;
        }
        try {
            // A null name and an empty name both fall back to the default.
            if (TextUtils.isEmpty(libName)) {
                libName = DEFAULT_TANGO_SDK_LIB;
            }

            Log.i(TAG, "initP: loading" + libName);
            // Has to run before any native method. A missing library raises UnsatisfiedLinkError,
            // which is the only error caught here.
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "initP: cannot load " + libName + " Error: " + e);
            return false;
        }

        // From here on the application context is used, so the receivers and helpers do not keep
        // an Activity alive.
        context = context.getApplicationContext();

        if (!updateDriversContext(context)) {
            Log.e(TAG, "initP: updateDriverContext failed");
            return false;
        }

        // The third argument, named iconBundleUri in the native declaration, is passed as an empty
        // string.
        if (!nativeInit(appName, callbackScheme, "")) {
            Log.e(TAG, "initP: nativeInit failed");
            return false;
        }

        registerNetworkReceiver(context);
        registerLogCommandReceiver(context, callbackScheme);
        lastActivity = launchActivity;
        // Assigned only after every step has succeeded. This is the flag that initP and
        // init(Context) check.
        this.context = context;
        return true;
    }

    @Override
    public boolean isInitialized() {
        boolean ret = false;
        try {
             ret = nativeIsInitialized();
        } catch (UnsatisfiedLinkError e) {
            Log.v(TAG, "SDK JNI library is not loaded");
        }
        return ret;
    }

    /**
     * Creates the native session, then the main-looper Handler and the dispatcher. handler is set
     * only after nativeCreateSession succeeds, so a failed start can be retried.
     */
    public synchronized boolean start(EventHandler eventHandler) {
        Log.v(TAG, "start");
        // handler doubles as the started flag, so a second start keeps the first event handler.
        if (handler != null) {
            Log.v(TAG, "start: already started, ingoring");
            return true;
        }

        if (!nativeCreateSession()) {
            Log.e(TAG, "start: nativeCreateSession failed");
            return false;
        }

        m_eventHandler = eventHandler;
        // Callbacks and events posted through this Handler run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        m_thread = new PostSessionUpdateThread(this);
        m_thread.start();
        return true;
    }

    /**
     * Only logs a warning. Teardown happens in stopInternal.
     */
    public synchronized void stop() {
        Log.w(TAG, "No need to call stop() inside onDestroy() of your Activity anymore, tango session will be unintialized when your app exits !");
    }

    // internal method
    protected synchronized void stopInternal() {
        // Order: the dispatcher is stopped and joined first so that no reply is routed while the
        // native session is destroyed; then the event handler and handler are cleared.
        Log.v(TAG, "stopInternal");
        if (handler == null) {
            Log.v(TAG, "stopInternal: already stopped, ignoring.");
            return;
        }

        if (m_thread != null) {
            m_thread.setStopped();
            try {
                // join waits until the dispatcher has left its loop. If the wait is interrupted,
                // the thread still exits on its own because its flag is already cleared.
                m_thread.join();
            } catch (InterruptedException ignored) {
                // ignored
            }
            m_thread = null;
        }

        m_eventHandler = null;
        nativeDestroySession();
        handler = null;
    }

    private void registerLogCommandReceiver(Context context, String callbackScheme) {
        Log.v(TAG, "Registering LogCommand receiver for scheme " + callbackScheme);
        // Matches ACTION_VIEW intents whose data URI uses the app's callback scheme.
        IntentFilter logCmdFilter = new IntentFilter(Intent.ACTION_VIEW);
        logCmdFilter.addDataScheme(callbackScheme);
        m_logCommandReceiver = new LogCommandReceiver();
        context.registerReceiver(m_logCommandReceiver, logCmdFilter);
    }

    private void registerNetworkReceiver(Context context) {
        Log.v(TAG, "Registering Network receiver for " + CONNECTIVITY_CHANGE_ACTION);
        IntentFilter networkChangeFilter = new IntentFilter(CONNECTIVITY_CHANGE_ACTION);
        m_networkReceiver = new Network();
        context.registerReceiver(m_networkReceiver, networkChangeFilter);
    }

    /**
     * Delegates to stop, which only logs, so nothing is torn down here.
     */
    public synchronized void uninit() {
        Log.v(TAG, "uninit");
        Log.w(TAG, "uninit: Uninit is deprectated, calling stop() instead");
        stop();
    }

    /**
     * Passes the URI to the native layer unchanged and gives the caller no result.
     */
    public void acceptURI(String uri) {
        nativeAcceptURI(uri);
    }

    /**
     * The pattern every async request follows: record the caller's activity for bringToForeground,
     * start the native request, then register the callback and AsyncMode under the returned id.
     * The dispatcher then delivers the reply to the callback on the main thread.
     */
    public int authenticate(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeAuthenticate();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    /**
     * The pattern every Sync method follows: the calling thread blocks for up to timeoutSeconds in
     * getBlockingResponse. On the main thread, this stalls the UI for up to that long.
     */
    public Response authenticateSync(Activity activity, int timeoutSeconds) {
        lastActivity = activity.getClass();
        int requestId = nativeAuthenticate();
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    /**
     * Serializes the sharing data together with the recipients into JSON. If conversion yields
     * null, the method returns 0 as the request id and makes no native call.
     */
    public int share(Activity activity, SharingData params, List<String> recipients,
            Callback callback) {
        String postStr = params.toJSONStringWithRecipients(activity, recipients);
        if (postStr == null) {
            Log.v(TAG, "share(): cannot convert SharingData object into JSON");
            return 0;
        }

        return share(activity, postStr, callback);
    }

    public int getRecentGroupChats(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetRecentGroupChats();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int share(Activity activity, String jsonStr, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeShare(jsonStr);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int sendGift(Activity activity, List<String> recipients, String gid, Callback callback) {
        lastActivity = activity.getClass();
        // toArray with an array of exactly the right size fills that array and returns it.
        String[] accountIds = new String[recipients.size()];
        accountIds = recipients.toArray(accountIds);

        int requestId = nativeSendGift(accountIds, gid);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int sendInvite(Activity activity, List<String> recipients, String url, Callback callback) {
        lastActivity = activity.getClass();
        String[] accountIds = new String[recipients.size()];
        accountIds = recipients.toArray(accountIds);

        int requestId = nativeSendInvite(accountIds, url);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int getGifts(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetGifts();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int consumeGifts(Activity activity, List<String> giftIds, Callback callback) {
        lastActivity = activity.getClass();
        String[] ids = new String[giftIds.size()];
        ids = giftIds.toArray(ids);

        int requestId = nativeConsumeGifts(ids);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    /**
     * accountIds is passed to the native layer as a single string, not split into a list.
     */
    public int getGiftingProfiles(Activity activity, String accountIds, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetGiftingProfiles(accountIds);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int getInvitingProfiles(Activity activity, String accountIds, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetInvitingProfiles(accountIds);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public int resetAuthentication(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeResetAuthentication();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response resetAuthenticationSync(Activity activity, int timeoutSeconds) {
        lastActivity = activity.getClass();
        int requestId = nativeResetAuthentication();
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    /**
     * Synchronous query with no request id or dispatching involved.
     */
    public boolean isAuthenticated() {
        return nativeIsAuthenticated();
    }

    public int getMyProfile(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetMyProfile();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response getMyProfileSync(Activity activity, int timeoutSeconds) {
        lastActivity = activity.getClass();
        int requestId = nativeGetMyProfile();
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    public int getFriendsProfiles(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetFriendsProfiles();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response getFriendsProfilesSync(Activity activity, int timeoutSeconds) {
        lastActivity = activity.getClass();
        int requestId = nativeGetFriendsProfiles();
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    public int getCachedFriends(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetCachedFriends();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response getCachedFriendsSync(Activity activity, int timeoutSeconds) {
        lastActivity = activity.getClass();
        int requestId = nativeGetCachedFriends();
        return getBlockingResponse(requestId, timeoutSeconds);
    }


    /**
     * Flattens actionsByPlatform into two parallel arrays in the map's iteration order, so index i
     * of platforms and of actions come from the same entry. For example, a two-entry map gives two
     * Platform getValue() ints and two actions; a null map gives an empty platforms array and null
     * actions.
     */
    public int sendMessageToRecipients(Activity activity, List<String> recipients, String subject,
            String body, String link, Map<Platform, MessagingAction> actionsByPlatform, Callback callback) {
        lastActivity = activity.getClass();
        int[] platforms = new int[actionsByPlatform != null ? actionsByPlatform.size() : 0];
        MessagingAction[] actions = null;

        if (actionsByPlatform != null) {
            actions = new MessagingAction[actionsByPlatform.size()];
            int i = 0;
            for (Entry<Platform, MessagingAction> entry : actionsByPlatform.entrySet()) {
                platforms[i] = entry.getKey().getValue();
                actions[i] = entry.getValue();
                i++;
            }
        }

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);
        int requestId = nativeSendMessages(recipientsArray, subject, body, link, platforms, actions);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    /**
     * Same flattening as the async overload, then blocks until the reply arrives or the timeout
     * runs out.
     */
    public Response sendMessageToRecipientsSync(Activity activity, int timeoutSeconds,
            List<String> recipients, String subject, String body, String link, 
            Map<Platform, MessagingAction> actionsByPlatform) {
        lastActivity = activity.getClass();
        int[] platforms = new int[actionsByPlatform != null ? actionsByPlatform.size() : 0];
        MessagingAction[] actions = null;

        if (actionsByPlatform != null) {
            actions = new MessagingAction[actionsByPlatform.size()];
            int i = 0;
            for (Entry<Platform, MessagingAction> entry : actionsByPlatform.entrySet()) {
                platforms[i] = entry.getKey().getValue();
                actions[i] = entry.getValue();
                i++;
            }
        }

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);
        int requestId = nativeSendMessages(recipientsArray, subject, body, link, platforms, actions);
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    /**
     * Delegates to the full overload with templateParams set to null.
     */
    public int sendMessageToRecipients(Activity activity, List<String> recipients, String subject,
            String body, String link, byte[] mediaContent, String contentBaseName,
            byte[] contentData, int contentSize, String contentType, ContentConverter contentConverter,
            String contentFlag, Callback callback) {
        return sendMessageToRecipients(activity, recipients, subject, body, link, mediaContent, null, contentBaseName,
                contentData, contentSize, contentType, contentConverter, contentFlag,
                callback);
    }

    /**
     * Delegates to the full Sync overload with templateParams set to null.
     */
    public Response sendMessageToRecipientsSync(Activity activity, int timeoutSeconds,
            List<String> recipients, String subject, String body, String link, byte[] mediaContent,
            String contentBaseName, byte[] contentData, int contentSize, String contentType,
            ContentConverter contentConverter, String contentFlag) {
        return sendMessageToRecipientsSync(activity, timeoutSeconds, recipients, subject, body, link,
                mediaContent, null, contentBaseName, contentData, contentSize, contentType,
                contentConverter, contentFlag);
    }
    
    /**
     * All content arguments, including contentSize, go to the native layer unchanged; nothing in
     * this class checks them against each other.
     */
    public int sendMessageToRecipients(Activity activity, List<String> recipients, String subject,
            String body, String link, byte[] mediaContent, Map<String, String> templateParams, String contentBaseName,
            byte[] contentData, int contentSize, String contentType, ContentConverter contentConverter,
            String contentFlag, Callback callback) {
        lastActivity = activity.getClass();
        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);
        int requestId = nativeSendMessagesWithContent(recipientsArray, subject, body, link,
                mediaContent, templateParams, contentBaseName, contentData, contentSize, contentType, 
                contentConverter, contentFlag);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response sendMessageToRecipientsSync(Activity activity, int timeoutSeconds,
            List<String> recipients, String subject, String body, String link, byte[] mediaContent,
            Map<String, String> templateParams, String contentBaseName, byte[] contentData, int contentSize,
            String contentType, ContentConverter contentConverter, String contentFlag) {
        lastActivity = activity.getClass();
        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);
        int requestId = nativeSendMessagesWithContent(recipientsArray, subject, body, link,
                mediaContent, templateParams, contentBaseName, contentData, contentSize, contentType, contentConverter,
                contentFlag);
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    public int sendInviteMessageToRecipients(Activity activity, List<String> recipients, String subject, String body,
            Callback callback) {
        lastActivity = activity.getClass();

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);

        int requestId = nativeSendInviteMessage(recipientsArray, subject, body);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response sendInviteMessageToRecipientsSync(Activity activity, int timeoutSeconds,
            List<String> recipients, String subject, String body) {
        lastActivity = activity.getClass();

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);

        int requestId = nativeSendInviteMessage(recipientsArray, subject, body);
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    public int sendBragMessageToRecipients(Activity activity, List<String> recipients, String subject, String body,
            Callback callback) {
        lastActivity = activity.getClass();

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);

        int requestId = nativeSendBragMessage(recipientsArray, subject, body);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }
    
    public Response sendBragMessageToRecipientsSync(Activity activity, int timeoutSeconds,
            List<String> recipients, String subject, String body) {
        lastActivity = activity.getClass();

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);

        int requestId = nativeSendBragMessage(recipientsArray, subject, body);
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    public int sendGiftMessageToRecipients(Activity activity, List<String> recipients, String subject, String body, 
        String link, Callback callback) {
        lastActivity = activity.getClass();

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);

        int requestId = nativeSendGiftMessage(recipientsArray, subject, body, link);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }
    
    public Response sendGiftMessageToRecipientsSync(Activity activity, int timeoutSeconds,
            List<String> recipients, String subject, String body, String link) {
        lastActivity = activity.getClass();

        String[] recipientsArray = new String[recipients.size()];
        recipientsArray = recipients.toArray(recipientsArray);

        int requestId = nativeSendGiftMessage(recipientsArray, subject, body, link);
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    /**
     * The native layer returns raw bytes, which are decoded as UTF-8 into a HandleUrlResult. Null
     * is returned only if the charset is rejected, which never happens for UTF-8, since every Java
     * platform must support it.
     */
    public HandleUrlResult handleUrl(String url) {
        byte[] data = nativeHandleUrl(url);
        HandleUrlResult result = null;
        try {
            result = new HandleUrlResult(new String(data,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Log.v(TAG, "Unsupported Encoding");
        }
        return result;
    }

    /**
     * A response already received for this id is dropped with it, so the dispatcher does not keep
     * re-visiting it; one arriving after the cancel is still kept in responseMap indefinitely.
     */
    public synchronized void cancelRequest(int requestId) {
        // Each removal is independent: any of the three entries may be absent, and an unknown id
        // changes nothing.
        callbackMap.remove(requestId);
        requestModeMap.remove(requestId);
        responseMap.remove(requestId);
    }

    /**
     * Thin wrapper over the native call that also logs.
     */
    public boolean installTango() {
        Log.v(TAG, "installTango");
        return nativeInstallTango();
    }

    public boolean tangoIsInstalled() {
        Log.v(TAG, "tangoIsInstalled");
        return nativeTangoIsInstalled();
    }

    public boolean tangoHasSdkSupport() {
        Log.v(TAG, "tangoHasSdkSupport");
        return nativeTangoHasSdkSupport();
    }

    public String getVersion() {
        return nativeGetVersion();
    }

    public String getEnvironmentName() {
        return nativeGetEnvironmentName();
    }

    /**
     * The payload map is passed to the native layer as is.
     */
    public void logAnalyticsEvent(Map<String, String> payload) {
        nativeLogAnalyticsEvent(payload);
    }

    public int getAllPossessions(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetAllPossessions();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response getAllPossessionsSync(Activity activity, int timeoutSeconds) {
        lastActivity = activity.getClass();
        int requestId = nativeGetAllPossessions();
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    /**
     * Returns 0 without a native call when the possessions cannot be serialized.
     */
    public int setPossessions(Activity activity, List<Possession> possessions, Callback callback) {
        lastActivity = activity.getClass();
        String jsonArray = convertPossessionsToJSONArray(possessions);
        if (jsonArray == null) {
            return 0;
        }
        int requestId = nativeSetPossessions(jsonArray);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }
    
    /**
     * A serialization failure is reported as a wrapper error with request id 0, since no native
     * request was made.
     */
    public Response setPossessionsSync(Activity activity, int timeoutSeconds, List<Possession> possessions) {
        lastActivity = activity.getClass();
        String jsonArray = convertPossessionsToJSONArray(possessions);
        if (jsonArray == null) {
            return new Response(0, ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(),
                    "List of possessions cannot be represented as JSON object", null);
        }
        return getBlockingResponse(nativeSetPossessions(jsonArray), timeoutSeconds);
    }
    
    /**
     * Produces an object with a single key "Possessions" holding one element per possession, in
     * list order. Any exception, including a null list, makes it return null, which callers treat
     * as invalid input.
     */
    private String convertPossessionsToJSONArray(List<Possession> possessions) {
        String jsonArray = "";
        try {
            JSONArray ja = new JSONArray();
            for (Possession possession : possessions) {
                ja.put(possession.getJSONObject());
            }
            JSONObject jo = new JSONObject();
            jo.put("Possessions", ja);
            jsonArray = jo.toString();
        }
        catch (Exception ex) {
            Log.e(TAG, "convertPossessionsToJSONArray failed: " + ex);
            return null;
        }
        return jsonArray;
    }

    /**
     * Returns 0 without a native call when the ids or metrics cannot be serialized.
     */
    public int getComputedMetrics(Activity activity, List<String> accountIds, List<Metrics> metrics, Callback callback) {
        lastActivity = activity.getClass();
        String jsonArray = convertMetricsToComputedJSONArray(accountIds, metrics);
        if (jsonArray == null) {
            return 0;
        }
        int requestId = nativeGetComputedMetrics(jsonArray);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }
    
    /**
     * Returns 0 without a native call when the metrics cannot be serialized.
     */
    public int getLeaderboard(Activity activity, List<LeaderboardMetric> leaderboardMetrics, Callback callback) {
        lastActivity = activity.getClass();
        String jsonArray = convertLeaderboardMetricsToJSONArray(leaderboardMetrics);
        if (jsonArray == null) {
            return 0;
        }
        int requestId = nativeGetLeaderboard(jsonArray);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    /**
     * A serialization failure is reported as a wrapper error with request id 0.
     */
    public Response getLeaderboardSync(Activity activity, int timeoutSeconds, List<LeaderboardMetric> leaderboardMetrics) {
        lastActivity = activity.getClass();
        String jsonArray = convertLeaderboardMetricsToJSONArray(leaderboardMetrics);
        if (jsonArray == null) {
            return new Response(0, ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(),
                    "List of leaderboard metrics cannot be represented as JSON object", null);
        }
        return getBlockingResponse(nativeGetLeaderboard(jsonArray), timeoutSeconds);
    }

    /**
     * A serialization failure is reported as a wrapper error with request id 0.
     */
    public Response getComputedMetricsSync(Activity activity, int timeoutSeconds, List<String> accountIds, List<Metrics> metrics) {
        lastActivity = activity.getClass();
        String jsonArray = convertMetricsToComputedJSONArray(accountIds, metrics);
        if (jsonArray == null) {
            return new Response(0, ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(),
                    "List of metrics cannot be represented as JSON object", null);
        }
        return getBlockingResponse(nativeGetComputedMetrics(jsonArray), timeoutSeconds);
    }
    
    /**
     * Produces {"ComputedMetrics":[...]}. Returns null on any exception.
     */
    private String convertLeaderboardMetricsToJSONArray(List<LeaderboardMetric> leaderboardMetrics) {
        String jsonArray = "";
        try {
            JSONArray ja = new JSONArray();
            for (LeaderboardMetric metric : leaderboardMetrics) {
                // Each metric's toJSON result becomes one array element, in list order.
                ja.put(metric.toJSON());
            }
            JSONObject jo = new JSONObject();
            jo.put("ComputedMetrics", ja);
            jsonArray = jo.toString();
        }
        catch (Exception ex) {
            Log.e(TAG, "convertMetricsToComputedJSONArray failed: " + ex);
            return null;
        }
        return jsonArray;
    }
    
    /**
     * Builds an object with keys "EncodedAccountIds", holding the ids as strings, and
     * "ComputedMetrics", holding each metric's computed form. For example, ids a and b with one
     * metric give two strings and one object. Any exception returns null.
     */
    private String convertMetricsToComputedJSONArray(List<String> accountIds, List<Metrics> metrics) {
        String jsonArray = "";
        try {
            JSONArray accountIdsArray = new JSONArray();
            for (String accountId : accountIds) {
                accountIdsArray.put(accountId);
            }
            JSONArray metricsArray = new JSONArray();
            for (Metrics m : metrics) {
                metricsArray.put(m.getComputedJSONObject());
            }
            JSONObject jo = new JSONObject();
            jo.put("EncodedAccountIds", accountIdsArray);
            jo.put("ComputedMetrics", metricsArray);
            jsonArray = jo.toString();
        }
        catch (Exception ex) {
            Log.e(TAG, "convertMetricsToComputedJSONArray failed: " + ex);
            return null;
        }
        return jsonArray;
    }
    
    /**
     * Returns 0 without a native call when the metrics cannot be serialized.
     */
    public int setRawMetrics(Activity activity, List<Metrics> metrics, Callback callback) {
        lastActivity = activity.getClass();
        String jsonArray = convertMetricsToRawJSONArray(metrics);
        if (jsonArray == null) {
            return 0;
        }
        int requestId = nativeSetRawMetrics(jsonArray);
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response setRawMetricsSync(Activity activity, int timeoutSeconds, List<Metrics> metrics) {
        lastActivity = activity.getClass();
        String jsonArray = convertMetricsToRawJSONArray(metrics);
        if (jsonArray == null) {
            return new Response(0, ErrorCode.TANGO_SDK_WRAPPER_INVALID_JSON.getValue(),
                    "List of metrics cannot be represented as JSON object", null);
        }
        return getBlockingResponse(nativeSetRawMetrics(jsonArray), timeoutSeconds);
    }

    /**
     * Builds an object with a single key "RawMetrics", holding each metric's raw form in list
     * order. Any exception returns null.
     */
    private String convertMetricsToRawJSONArray(List<Metrics> metrics) {
        String jsonArray = "";
        try {
            JSONArray deltaArray = new JSONArray();
            for (Metrics m : metrics) {
                deltaArray.put(m.getRawJSONObject());
            }
            JSONObject jo = new JSONObject();
            jo.put("RawMetrics", deltaArray);
            jsonArray = jo.toString();
        }
        catch (Exception ex) {
            Log.e(TAG, "convertMetricsToRawJSONArray failed: " + ex);
            return null;
        }
        return jsonArray;
    }

    public int validatePurchase(Activity activity, PurchasedItem item, Callback callback) {
        lastActivity = activity.getClass();
        // Item id, receipt and signature are sent as three separate strings.
        int requestId = nativeValidatePurchase(item.getItemId(), item.getReceipt(), item.getSignature());
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response validatePurchaseSync(Activity activity, int timeoutSeconds, PurchasedItem item) {
        lastActivity = activity.getClass();
        int requestId = nativeValidatePurchase(item.getItemId(), item.getReceipt(), item.getSignature());
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    public int getAccessToken(Activity activity, Callback callback) {
        lastActivity = activity.getClass();
        int requestId = nativeGetAccessToken();
        callbackMap.put(requestId, callback);
        requestModeMap.put(requestId, SessionMode.AsyncMode);
        return requestId;
    }

    public Response getAccessTokenSync(Activity activity, int timeoutSeconds) {
        lastActivity = activity.getClass();
        int requestId = nativeGetAccessToken();
        return getBlockingResponse(requestId, timeoutSeconds);
    }

    /**
     * Gives the application context to each helper module and registers this object as
     * CommunicatorToService's task state controller. An exception from any helper aborts
     * initialization, and the helpers updated before it keep the new context.
     */
    private boolean updateDriversContext(Context context) {
        Log.v(TAG, "updateDriversContext(" + context + ")");
        if (context == null) {
            Log.e(TAG, "updateDriversContext: invalid parameter, no context");
            return false;
        }

        try {
            // The order of these calls is the only thing that decides which helpers are updated
            // when a later one throws.
            LocalStorage.updateContext(context);
            IpHelper.updateContext(context);
            CommunicatorToService.getInstance().init(context);
            CommunicatorToService.getInstance().setTaskStateController(this);
            MailSender.getInstance().init(context);
            Network.updateContext(context);
            Telephony.updateContext(context);
            AdUtil.updateContext(context, null);
        } catch (Exception e) {
            Log.e(TAG, "updateDriverContext failed: " + e);
            return false;
        }
        return true;
    }

    /**
     * Registers the request as blocking before waiting, so the dispatcher thread can route its
     * response into blockingResponseMap. A timeout of zero or less falls back to DEFAULT_TIMEOUT
     * (5 seconds). A response that has not arrived when the timeout runs out, or any exception
     * while waiting, such as an interrupt, is reported as TANGO_SDK_SYNC_TIMEOUT with the request
     * id.
     */
    private Response getBlockingResponse(int requestId, int timeoutSeconds) {
        requestModeMap.put(requestId, SessionMode.BlockingMode);
        Response response;
        try {
            // For example, a timeout of 0 becomes 5 seconds, which is a budget of 5,000,000,000 ns
            // below.
            if (timeoutSeconds <= 0) {
                timeoutSeconds = DEFAULT_TIMEOUT;
            }
            // Acquired inside the try, and nothing before it can throw, so the unlock in finally
            // always matches a lock.
            lock.lock();
            // Each wait is bounded by what is left of the timeout, so the loop ends when the
            // response arrives or the timeout runs out.
            long nanos = TimeUnit.SECONDS.toNanos(timeoutSeconds);
            while (!blockingResponseMap.containsKey(requestId)) {
                if (nanos <= 0) {
                    throw new TimeoutException();
                }
                // awaitNanos returns an estimate of the time left. For example, waking after 2 s
                // of a 5 s budget leaves about 3,000,000,000 ns, and the value reaches zero or
                // below once the time is spent.
                nanos = notEmpty.awaitNanos(nanos);
            }
            // The reply is read and removed under the same lock the dispatcher held while putting
            // it.
            response = blockingResponseMap.get(requestId);
            blockingResponseMap.remove(requestId);
        } catch (Exception e) {
            return new Response(requestId, ErrorCode.TANGO_SDK_SYNC_TIMEOUT.getValue(),
                    "operation timeout", null);
        } finally {
            lock.unlock();
        }
        return response;
    }

    /**
     * Stores the reply under its request id, replacing any earlier reply with the same id, and
     * wakes the dispatcher waiting on the map's monitor.
     */
    public void postSessionUpdate(Response response) {
        Log.v(TAG, "postSessionUpdate: rid=" + response.getRequestId());
        synchronized(responseMap) {
            responseMap.put(response.requestId, response);
            responseMap.notifyAll();
        }
    }

    public void processEventNotification(final Event event) {
        Log.v(TAG, "processEventNotification: eid=" + event.eventCode);
        // Read once, so a stop that clears the field after the post does not reach the runnable.
        final EventHandler eventHandler = m_eventHandler;
        if (eventHandler == null) {
            Log.v(TAG,
                    "processEventNotification: eid=" + event.eventCode
                            + ": no event handler, skipping");
            return;
        }

        // Wraps the handler call so that it runs on the main thread through handler.
        Runnable handleUpdate = new Runnable() {
            public void run() {
                eventHandler.handleEvent(event);
            }
        };

        handler.post(handleUpdate);
    }

    /**
     * Relaunches the most recently recorded activity class. It returns quietly, after logging, if
     * initialization has not finished or no class is set.
     */
    public void bringToForeground() {
        Log.v(TAG, "bringToForeground()");

        if (context == null) {
            Log.e(TAG, "bringToForeground: no context");
            return;
        }

        if (lastActivity == null) {
            Log.e(TAG, "bringToForeground: last activity is not set");
            return;
        }

        Intent newIntent = new Intent(context, lastActivity);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // SINGLE_TOP reuses the activity instance if it is already at the top of its task, instead
        // of creating another one.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        try {
            Log.v(TAG, "bringAppToForeground: " + newIntent);
            context.getApplicationContext().startActivity(newIntent);
        } catch (Exception e) {
            Log.e(TAG, "bringAppToForeground failed: " + e);
        }
    }

    /**
     * Implemented in the library that initP loads. Calling any of these methods before it is
     * loaded throws UnsatisfiedLinkError.
     */
    private native boolean nativeInit(String appName, String callbackScheme, String iconBundleUri);
    private native void nativeUninit();

    private native boolean nativeCreateSession();
    private native void nativeDestroySession();

    private native void nativeAcceptURI(String uri);

    /**
     * Request methods that return an int give the id used as the key in callbackMap,
     * requestModeMap and the response maps.
     */
    private native int nativeAuthenticate();

    private native boolean nativeIsAuthenticated();

    private native int nativeResetAuthentication();

    private native int nativeGetRecentGroupChats();

    private native int nativeShare(String jsonStr);

    private native int nativeGetMyProfile();

    private native String nativeGetVersion();

    private native byte[] nativeHandleUrl(String url);

    private native boolean nativeInstallTango();

    private native boolean nativeTangoIsInstalled();

    private native boolean nativeTangoHasSdkSupport();

    private native int nativeGetFriendsProfiles();

    private native int nativeGetCachedFriends();

    private native int nativeSendMessages(String[] accountIds, String subject, String body, String link, int[] platforms, MessagingAction[] actions);

    private native int nativeSendMessagesWithContent(String[] accountIds, String subject, String body, String link, byte[] mediaContent, Map<String, String> templateParams, String contentBaseName, 
            byte[] contentData, int contentSize, String contentType, ContentConverter contentConverter, String contentFlag);

    private native String nativeGetEnvironmentName();

    private native void nativeLogAnalyticsEvent(Map<String, String> payload);

    private native int nativeSendInvite(String[] accountIds, String url);

    private native int nativeGetAllPossessions();

    private native int nativeGetComputedMetrics(String jsonComputedMetrics);

    private native int nativeGetLeaderboard(String jsonLeaderboardMetrics);
    
    private native int nativeSetRawMetrics(String jsonRawMetrics);

    private native int nativeSetPossessions(String jsonPossessions);

    private native int nativeValidatePurchase(String productId, String receipt, String signature);

    private native int nativeSendInviteMessage(String[] accountIds, String subject, String body);

    private native int nativeSendBragMessage(String[] accountIds, String subject, String body);

    private native int nativeSendGiftMessage(String[] accountIds, String subject, String body, String link);

    private native int nativeSendGift(String[] accountIds, String gid);

    private native int nativeConsumeGifts(String[] giftIds);

    private native int nativeGetGifts();

    private native int nativeGetGiftingProfiles(String jsonEncodedAccountIDs);

    private native int nativeGetInvitingProfiles(String jsonEncodedAccountIDs);

    private native int nativeGetAccessToken();

    private native boolean nativeIsInitialized();
}
