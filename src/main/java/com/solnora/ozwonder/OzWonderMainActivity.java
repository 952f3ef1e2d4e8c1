/*
 * Main game activity: it hosts the native Cocos2d-x game and bridges it to Android services and
 * third-party SDKs. onCreate sets up crash reporting, then billing and push for the store chosen
 * by isAmazon, then Facebook, attribution and analytics, and finally the ad networks in
 * doAdsStart, most of them inside their own try block. Lifecycle callbacks forward to those SDKs,
 * stop the notification service while the activity is visible and restart it in onStop, and read
 * promo-code links and notification extras from the current intent. Results meant for native code
 * are queued onto the GL thread with queueEvent, while UI work goes through runOnUiThread. Ready
 * flags such as _AdmobReady and _MXisAdReady are written by SDK callbacks and read by the request
 * methods, which return them to the caller.
 */
package com.solnora.ozwonder;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.amazon.device.messaging.ADM;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.crashlytics.android.Crashlytics;
import com.crittercism.app.CritterCallback;
import com.crittercism.app.CritterUserData;
import com.crittercism.app.CritterUserDataRequest;
import com.crittercism.app.Crittercism;
import com.crittercism.app.CrittercismConfig;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.hyprmx.android.sdk.HyprMXHelper;
import com.hyprmx.android.sdk.HyprMXPresentation;
import com.hyprmx.android.sdk.api.data.Offer;
import com.hyprmx.android.sdk.api.data.OffersAvailableResponse;
import com.hyprmx.android.sdk.utility.OfferHolder;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.solnora.ozwonder.AmazonBilling.IAPAmazon;
import com.solnora.ozwonder.AmazonNotification.ADMMessageHandler;
import com.solnora.ozwonder.AppConfig.JavaAppConfig2CppJni;
import com.solnora.ozwonder.GooglePlayBilling.IAPGooglePlay;
import com.solnora.ozwonder.GooglePlayNotification.NotificationRegister;
import com.solnora.ozwonder.ads.JavaAds2CppJni;
import com.solnora.ozwonder.alertDialog.JavaAlertView2CppJni;
import com.solnora.ozwonder.appUtils.JavaAppUtils2CppJni;
import com.solnora.ozwonder.appUtils.JavaStatsTracker2CppJni;
import com.solnora.ozwonder.facebook.JavaFacebook2CppJni;
import com.solnora.ozwonder.notification.NotifyService;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.geniee.gnadsdk.interstitial.GNInterstitial;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;

public class OzWonderMainActivity extends Cocos2dxActivity implements HyprMXHelper.HyprMXListener, PlayStorePurchaseListener{
	public static final String LOG_TAG = "OzWonderMainActivity";
	/**
	 * Holds the most recently created activity and is returned by getInstance. It is still null
	 * only before the first onCreate in the process, and onCreate uses exactly that to set
	 * _firstLaunch.
	 */
	private static OzWonderMainActivity _instance = null;
	/**
	 * True from the first onCreate in a process until the end of the first getURLScheme call in
	 * onResume. While it is true, a promo-code link is stored in _redemptionQuery but not
	 * dispatched.
	 */
	private boolean                 _firstLaunch = false;
	/**
	 * Filled by the background thread started in doAdsStart. It stays null until that thread
	 * finishes, and it stays null for good if the ID cannot be read.
	 */
	private String                  _AdvertisingID = null;
	/**
	 * The last promo-code query handed to native code. getURLScheme compares against it, so
	 * resuming with the same link does not redeem it twice.
	 */
	private String                  _lastRedemptionQuery = null;
	/**
	 * A promo-code query waiting to be sent. doRemptionCheck clears it on the GL thread once it
	 * has been dispatched.
	 */
	private String                  _redemptionQuery = null;
	
	/**
	 * AdMob interstitials: the first is a plain one, and the second also carries Play Store
	 * purchase parameters. Both are created in doAdsStart and each reloads itself when it is
	 * closed.
	 */
	private InterstitialAd mAdmobInterstitial;
	private InterstitialAd mAdmobIAPInterstitial;
	

	/**
	 * Ready flags set from SDK load callbacks. The matching request methods read them and return
	 * them, so they describe the state before the current request runs.
	 */
	private boolean _MXisAdReady = false;
	private boolean _AdmobReady =false;
	private boolean _AdmobIAPReady =false;
	
	/**
	 * The current HyprMX presentation. doAdsStart creates it, and every requestOffersHyprMX call
	 * replaces it.
	 */
	HyprMXPresentation _presentation = null ;
	//googleAnalyticsTrack
	public enum TrackerName {
	    APP_TRACKER, // Tracker used only in this app.
	    GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
	    ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}
	/**
	 * Cache of trackers keyed by name. getTracker only ever fills the APP_TRACKER entry.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
			
	/**
	 * Facebook profile fields filled by the me-request callbacks. They are null until a request
	 * succeeds, and logout does not reset them.
	 */
	private String  fbID = null;
	private String  fbUserName = null;
	private String  fbFirstName = null;
	private String  fbLastName = null;
	/**
	 * One callback shared by every session opened here. onStart attaches it to the active session
	 * and onStop detaches it.
	 */
	private Session.StatusCallback  statusCallback = new SessionStatusCallback();
	/**
	 * Created in onCreate only when _isTango is false. fbLogEvent dereferences it.
	 */
	private AppEventsLogger  fbEventLogger = null;
	
	/**
	 * Intent of the running NotifyService. doStartService sets it, and doStopService leaves it
	 * null whichever branch it takes.
	 */
	private Intent notificationService;
	
	/**
	 * The AdColony zone for the current store, stored by doAdsStart. requestOffersAdColony builds
	 * its ad objects from it, and it stays empty if configuration threw early.
	 */
	private String _AdsColonyZoneID = "";
	
	/**
	 * Becomes true in onCreate when the ADM class can be loaded. Only then is Amazon push set up.
	 */
	private boolean isAdmAvaliable = false;
	
	static {
		// The tango_sdk library is optional, so a failed load is only logged. The game library
		// below has no catch, so if it cannot be loaded, class initialization of this activity
		// fails.
		try {
			System.loadLibrary("tango_sdk");
		} catch (UnsatisfiedLinkError e) {
			Log.d("slotsgame", "tango sdk not found");
		}
		System.loadLibrary("ozwonder");
	}
	
	/**
	 * Creates the app tracker on first use from the analytics_id string and then returns the
	 * cached one. It is synchronized, so two threads calling it first at the same time still get a
	 * single tracker.
	 */
	synchronized Tracker getTracker() {
	    TrackerName trackerId = TrackerName.APP_TRACKER;
	    if (!mTrackers.containsKey(trackerId)) {

	      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	      Tracker t = analytics.newTracker(getString(R.string.analytics_id));
	      mTrackers.put(trackerId, t);

	    }
	    return mTrackers.get(trackerId);
	}
	
	/**
	 * Called from onStop, so the notification service runs only while the activity is not visible.
	 * onResume stops it again through doStopService.
	 */
	void doStartService()
	{
		leaveBreadcrumb("android Java doStartService");
		notificationService = new Intent(this, NotifyService.class);
		startService(notificationService);
	}
	void doRestartService()
	{
		leaveBreadcrumb("android Java doRestartService");
		// This uses the intent from the last doStartService. After doStopService it is null,
		// so a new one is made.
		if (notificationService == null) notificationService = new Intent(this, NotifyService.class);
		stopService(notificationService);
		startService(notificationService);
	}
	/**
	 * After either branch notificationService is null, so the next doStartService or
	 * doRestartService builds a fresh intent. The else branch stops the service even when no
	 * intent was kept from an earlier start.
	 */
	void doStopService()
	{
		leaveBreadcrumb("android Java doStopService");
		if (notificationService != null)
		{
			stopService(notificationService);
			notificationService = null;
		}
		else
		{
			notificationService = new Intent(this, NotifyService.class);
			startService(notificationService);//just in case
			stopService(notificationService);
			notificationService = null;
		}
	}
	
	   /**
	    * Registered in onResume and unregistered in onPause, and only on Amazon devices. Because
	    * both calls check isAmazon, they stay paired.
	    */
	   private BroadcastReceiver adm_msgReceiver;
	   /**
	    * Builds a receiver that logs the message stored under msgKey and cancels the app's
	    * notification with the fixed id from resources. onResume cancels that same id for messages
	    * that were missed.
	    */
	   private BroadcastReceiver createBroadcastReceiver(final String msgKey) {
			BroadcastReceiver broadcastReceiver = new BroadcastReceiver() 
			{
				@Override
				/*
				 * Log the message and dismiss the notification.
				 */
				public void onReceive(Context context, Intent broadcastIntent) {
					if (broadcastIntent != null) {
						String msg = broadcastIntent.getStringExtra(msgKey);
						if (msg != null) {
					        Log.i("broadcastReceiver",msg);
						}
						NotificationManager mNotificationManager = (NotificationManager)
								getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancel(context.getResources().getInteger(R.integer.sample_app_notification_id));
					}
				}
			};
			return broadcastReceiver;
	   }
	   /**
	    * Mirrors the count saved under notification_size. removeAllNotification resets it to zero.
	    */
	   private int notification_size = 0;
	   /**
	    * Appends one pending notification to the notification_array preferences as a pair of keys,
	    * message and due time in epoch milliseconds. For example, with a saved size of 2 and
	    * timeInterval 60, it writes size 3, notification_msg_2, and notification_time_2 equal to
	    * now plus 60000.
	    */
	   private void setNotification(String msg,int timeInterval)
	   {
		   // A zero or negative interval stores nothing and is only logged.
		   if(timeInterval<=0)
		   {
			   Log.i(LOG_TAG,"timeInterval <= 0");
		   }
		   else
		   {
			   Log.i(LOG_TAG,"set notification here");
			   Date date = new Date();
			   SharedPreferences prefs = getSharedPreferences("notification_array", android.content.Context.MODE_MULTI_PROCESS);
				// Counted on from the saved size, so a process restart keeps the entries already queued.
				notification_size = prefs.getInt("notification_size", 0) + 1;

			   SharedPreferences.Editor editor = prefs.edit();
			   editor.putInt("notification_size",notification_size);
			   editor.putString("notification_msg_"+(notification_size-1), msg);
			   // timeInterval is in seconds. Multiplying by 1000L makes the arithmetic long, so
			   // large intervals do not wrap the way int milliseconds would.
			   editor.putLong("notification_time_"+(notification_size-1), date.getTime()+timeInterval*1000L);
			   // commit writes synchronously before returning, so the new entry is on disk as soon
			   // as this method ends.
			   editor.commit();
		   }
	   }
	   /**
	    * Clears every key in notification_array, the count included, and then cancels every
	    * notification this app is currently showing.
	    */
	   private void removeAllNotification()
	   {
		   Log.i(LOG_TAG,"remove notification here");
		   notification_size = 0;
		   SharedPreferences prefs = getSharedPreferences("notification_array", android.content.Context.MODE_MULTI_PROCESS);
		   SharedPreferences.Editor editor = prefs.edit();
		   editor.clear();
		   editor.commit();
		      
		   NotificationManager nMgr = (NotificationManager)
		           getSystemService(NOTIFICATION_SERVICE);
		   nMgr.cancelAll(); 

	   }
	   /*end of broadcast receiver block */
	public static Object getInstance() {
		return _instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True only when the running instance is of that exact class name. When it is true, every
		// Facebook step in this activity is skipped.
		_isTango = getClass().getName().equals("me.tango.slotsmoneyrain.MoneyMainActivity");
		
		CrittercismConfig config = new CrittercismConfig();
		config.setNdkCrashReportingEnabled(true);
		
		String crittercismAppId;
		if (isAmazon()) {
			crittercismAppId = JavaAppConfig2CppJni.getCrittercismAndroidAmazonAppId();
		} else {
			crittercismAppId = JavaAppConfig2CppJni.getCrittercismAndroidGoogleAppId();
		}
		// Crittercism is set up only when the store-specific app ID is non-empty. The
		// crash-on-last-load check below runs only in that case.
		if(!crittercismAppId.equals("")){
			// [Critter]
			Crittercism.initialize(getApplicationContext(), crittercismAppId, config);
			Log.v(LOG_TAG,"Crittercism is initalized...");
			Crittercism.setUsername(getUDID());
			
			CritterCallback cb = new CritterCallback() {
				@Override
				public void onCritterDataReceived(CritterUserData userData) {
					// When the previous run crashed, native stats record an uncaught exception
					// once at startup.
					boolean crashedOnLastLoad = userData.crashedOnLastLoad();
					if (crashedOnLastLoad == true) {
						leaveBreadcrumb("crashed on last load");
						JavaStatsTracker2CppJni.trackUncaughtException();
					}
				}
			};
			Log.v(LOG_TAG,"Crittercism is configurated...");
			CritterUserDataRequest request = new CritterUserDataRequest(cb).requestDidCrashOnLastLoad();
			request.makeRequest();
			leaveBreadcrumb("onCreate start");
		}
		
		// A null _instance means this is the first activity created in the process. Later
		// recreations, such as after a rotation, keep _firstLaunch false.
		if (_instance == null)
		{
			_firstLaunch = true;
		}
		
		_instance = this;
		
		Log.v(LOG_TAG,"App instance is created...");
		
		// The ADM class is probed by name, so builds or devices without the Amazon messaging
		// library do not fail when ADM is used below.
		try {
			Class.forName("com.amazon.device.messaging.ADM");
			isAdmAvaliable = true;
		} catch (ClassNotFoundException e1) {
			Log.w(LOG_TAG,"ADM is not found");
		}
		
		// Amazon devices get the ADM handler service and Amazon billing, and all other devices get
		// Google Play billing and GCM registration. Later methods must follow the same choice
		// through isAmazon.
		if (isAmazon()) {
			if (isAdmAvaliable) {
				startService(new Intent(this, ADMMessageHandler.class));
				Log.v(LOG_TAG,"ADM Service is started...");
				
				// Initialize ADM
				ADM adm = new ADM(this);
				Log.v(LOG_TAG,"ADM is initialized...");
				
				// Check if ADM is already registered on this device
				if (adm.isSupported()) {
					if (adm.getRegistrationId() == null) {
						// Register the app with ADM asynchronously.
						adm.startRegister();
						Log.v(LOG_TAG,"ADM is registered...");
						Log.i(LOG_TAG,"ADM's reg id: "+adm.getRegistrationId());
					} else {
						Log.w(LOG_TAG,"ADM cannot be registered, ADM's reg id is missing.");
					}
				}
			}
			
			IAPAmazon.getInstance(this);
			Log.v(LOG_TAG,"Amazon's IAP is initialized...");
		} else {
			IAPGooglePlay.getInstance(this);
			Log.v(LOG_TAG,"GooglePlay's IAP is initialized...");
			NotificationRegister.getInstance().register(this, getString(R.string.sw_app_id));
			Log.v(LOG_TAG,"GooglePlay's GCM is registered...");
		}
		
		if (!_isTango) {
			// [Facebook]
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
			Settings.setAppVersion(getCurrentAppVersion());
			
			Session session = Session.getActiveSession();
	        // A new session is built only when none is active. One saved in savedInstanceState by
	        // onSaveInstanceState is preferred, and a fresh Session is the fallback.
	        if (session == null) {
	            if (savedInstanceState != null) {
	                session = Session.restoreSession(this, null, statusCallback, savedInstanceState);
	            }
	            if (session == null) {
	                session = new Session(this);
	            }
	            setFacebookSession(session);
	        }
	        
	        fbEventLogger = AppEventsLogger.newLogger(this);
	        Log.v(LOG_TAG,"FacebookSDK is configurated...");
		}
		
		leaveBreadcrumb("onCreate end");
		
		// [AppsFlyer]
		AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsflyer_id));
		AppsFlyerLib.setAppId(getString(R.string.sw_app_id));
		// Passes the first account name that matches the email pattern, or an empty string when no
		// account matches.
		AppsFlyerLib.setUserEmail(getEmails());
		AppsFlyerLib.sendTracking(getApplicationContext());//report startup event from appflyers
		AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), "AppLoad_Android", "");
		Log.v(LOG_TAG,"AppsFlyer is configurated...");
		
		// [Ads]
		doAdsStart(savedInstanceState);
		
		Tracker t = getTracker();
		t.enableAdvertisingIdCollection(true);
		// Collection of the advertising ID and reporting of uncaught exceptions are turned on
		// once, on the shared app tracker.
		t.enableExceptionReporting(true);

		//Crashlytics
		Crashlytics.start(this);
		// The crash key udid uses the same value as getUDID, the one also given to Crittercism and
		// HyprMX.
		Crashlytics.setString("udid", getUDID());
		Log.v(LOG_TAG,"Crashlytics is initalized...");
	}
	
	public void googleAnalyticsTrack(String screenName){
	    Tracker t = getTracker();
	    t.setScreenName(screenName);
	    t.send(new HitBuilders.AppViewBuilder().build());
	    // The screen name is cleared after the hit is sent, so later hits from the shared tracker
	    // do not carry it.
	    t.setScreenName(null);
	} 
	
	public void googleAnalyticsTrackTxn(String packageId, double price, String currency, double qty, double discount, String saleType){
	    Tracker t = getTracker();
	    // A transaction ID is built as the device ID plus the current epoch milliseconds. Both
	    // hits below use it, which links the item to the transaction.
	    String txnId = getUDID() + "_" + (new Date()).getTime();
	    // Transaction
	    t.send(new HitBuilders.TransactionBuilder()
	                        .setTransactionId(txnId)
	                        .setAffiliation("In-app Store")
	                        .setRevenue(price)
	                        .setTax(0.0)
	                        .setShipping(0.0)
	                        .setCurrencyCode("USD")
	                        .build());
	    // Item
	    t.send(new HitBuilders.ItemBuilder()
	                        .setTransactionId(txnId)
	                        .setName(packageId)
	                        .setSku(packageId)
	                        .setCategory(saleType+"("+discount+")")
	                        .setPrice(price)
	                        .setQuantity(1)
	                        .setCurrencyCode("USD")
	                        .build());    
	}
	
	/**
	 * interval is taken in seconds and sent as milliseconds. For example, an interval of 3 is sent
	 * as a timing value of 3000.
	 */
	public void googleAnalyticsTrackTiming(String category, String name, long interval){
	    Tracker t = getTracker();
	    t.send(new HitBuilders.TimingBuilder()
	    	.setCategory(category)
	        .setValue(interval*1000)
	        .setVariable(name)
	        .build());
	}
	
	public void adjustTrackTxn(String packageId, double price, String currency, double qty, double discount, String saleType) {
		//TODO: should be converted by currency!
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("productName", packageId);
		
		// The price is scaled by 100 before it is sent. For example, 2.5 becomes 250.0, and only
		// the product name goes along as a parameter.
		Adjust.trackRevenue(price*100, getResources().getString(R.string.adjust_event_id), parameters);
		Log.v(LOG_TAG,"Adjust is used for event tracking... eventId="+getResources().getString(R.string.adjust_event_id) );
	}
	
	/**
	 * Walks the device accounts in the order AccountManager returns them, and returns the first
	 * name matching Patterns.EMAIL_ADDRESS. It returns an empty string when none match.
	 */
	private String getEmails() {
		String email = "";
		Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+
		Account[] accounts = AccountManager.get(this).getAccounts();
		
		for(Account account : accounts){
		        if(emailPattern.matcher(account.name).matches()){
		        	email = account.name;
		        	break;
		        }
		}
		
		return email;
	}
	
	public void sendEmail(String EMAIL_ADDRESS, String subject, String message) {
		try {
			// Opens a chooser for mailto handlers with the subject and body prefilled. Any
			// failure, for example having no email app, is swallowed.
			Intent intent = new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", EMAIL_ADDRESS, null));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, message);
			startActivity(Intent.createChooser(intent, "Choose an Email client :"));
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		leaveBreadcrumb("android Java onResume");
		if (!_isTango) {
			AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
		}
		
		if( isAmazon() ) {
			String msgKey = getString(R.string.json_data_msg_key);
			String intentAction = getString(R.string.intent_msg_action);
			String msgCategory = getString(R.string.intent_msg_category);
			
			/*
			 * Read the missed messages from ADMMessageHandler and log the most recent one.
			 */
			int numberOfMissedMessages = ADMMessageHandler.getNumberOfMissedMessages();
			// The ADM handler is told that the app is in the foreground. onPause sets the flag
			// back to true.
			ADMMessageHandler.inBackground = false;
			if (numberOfMissedMessages > 0) {
				String msg = ADMMessageHandler.getMostRecentMissedMessage();
				Log.i("savedMsg",msg);
				/*
				 * Cancel the action bar notification.
				 */
				NotificationManager mNotificationManager = (NotificationManager)
						getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(getResources().getInteger(R.integer.sample_app_notification_id));
			}
			
			// Set up a broad cast receiver to receive message
			adm_msgReceiver = createBroadcastReceiver(msgKey);
			// Set up an intent filter on the message action
			IntentFilter messageIntentFilter = new IntentFilter(intentAction);
			// Add the message category to the intent filter
			messageIntentFilter.addCategory(msgCategory);
			// Register msgReceiver to receive messages as long as the activity
			// is active.
			registerReceiver(adm_msgReceiver, messageIntentFilter);
		}
		
		if( isAmazon() ) IAPAmazon.getInstance().onResume();
		
        // The notification service is stopped while the game is in the foreground. onStop starts
        // it again.
        doStopService();
		
		// Checked on each resume against the current intent, which onNewIntent replaces. This is
		// how links that arrive while the app is running are seen.
		getURLScheme();
		doAdsResume();
		
		// getLocalNotification event
		try {
			// A missing extras bundle or a missing key throws, and the catch ignores it. After
			// tracking, the extra is set to an empty string, so a later resume with the same
			// intent does not track it again.
			String notifMsg = getIntent().getExtras().getString("localNotification");
			if(!notifMsg.equals("")){
				JavaStatsTracker2CppJni.trackLocalNotification(notifMsg);
				getIntent().putExtra("localNotification", "");
			}
		} catch (Exception e) {
		}
		
		// remoteNotification
		try {
			String notifMsg = getIntent().getExtras().getString("remoteNotification");
			if(!notifMsg.equals("")){
				JavaStatsTracker2CppJni.trackRemoteNotification(notifMsg);
				getIntent().putExtra("remoteNotification", "");
			}
		} catch (Exception e) {
		}
		
		// super.onResume runs only after the intent has been handled. The ad SDK resume calls
		// follow it.
		super.onResume();
		Chartboost.onResume(this);
		AdColony.resume(this);
		Adjust.onResume(this);
	}
	
	@Override
	protected void onPause() {
		leaveBreadcrumb("android Java onPause");
		// Pairs with registration in onResume. The isAmazon check must match the one there,
		// because unregistering an unknown receiver throws.
		if( isAmazon() ) {
			ADMMessageHandler.inBackground = true;
			unregisterReceiver(adm_msgReceiver);
		}
		super.onPause();
		if( isAmazon() ) IAPAmazon.getInstance().onPause();
		doAdsPause();
		Chartboost.onPause(this);
		AdColony.pause();
		Adjust.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		leaveBreadcrumb("android Java onNewIntent");
		super.onNewIntent(intent);
		// The new intent replaces the stored one, so the following onResume reads its promo-code
		// data and notification extras.
		setIntent(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("slotsgame","onActivityResult");
		leaveBreadcrumb("onActivityResult start");
		if (!_isTango) {
			// The result is forwarded to the Facebook session, to Google Play billing when not on
			// Amazon, and to HyprMX. Each of them ignores requests that are not its own.
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
		if( !isAmazon() ) IAPGooglePlay.getInstance().onActivityResult(requestCode, resultCode, data);
		HyprMXHelper.processActivityResult(this, requestCode, resultCode, data, this);
		leaveBreadcrumb("onActivityResult end");
	}
	
	@Override
	public void onStart(){	
		super.onStart();
		leaveBreadcrumb("onStart start");
		if (!_isTango) {
			// Attaching the callback here and removing it in onStop means session state changes
			// reach this activity only while it is started.
			Session.getActiveSession().addCallback(statusCallback);
		}
		leaveBreadcrumb("onStart end");
		// [Ads]
		Chartboost.onStart(this);
		
		// Two interstitial locations are cached depending on the running class name.
		// requestDisplayOffersChartboost shows them only if they have loaded.
		if(getClass().getName().equals("me.tango.slotsmoneyrain.MoneyMainActivity")) {
			Chartboost.cacheInterstitial("slotsmoneyrain_gameplay_ad");
			Chartboost.cacheInterstitial("slotsmoneyrain_bootup_ad");
		} else {
			Chartboost.cacheInterstitial("Time_Bonus_Collected");
			Chartboost.cacheInterstitial("Return_Lobby");
		}
	}

    @Override
    public void onStop() {
        super.onStop();
        leaveBreadcrumb("onStart start");
        
        if (!_isTango) {
        	Session.getActiveSession().removeCallback(statusCallback);
        }
        
        leaveBreadcrumb("onStart end");
        // Starts the notification service once the activity is no longer visible.
        doStartService();
        // [Ad]
        Chartboost.onStop(this);
     }
    
    @Override
	protected void onDestroy() {
    	leaveBreadcrumb("android Java onDestroy");
		super.onDestroy();
		
		// [Ad]
		Chartboost.onDestroy(this);
	}
    
    @Override
    public void onBackPressed() {
        HyprMXHelper.handleOnBackPressed();

        // Chartboost.onBackPressed returns true when it consumed the press, for example by closing
        // its own view. Only otherwise does the activity handle back.
        if (!Chartboost.onBackPressed())
            super.onBackPressed();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	leaveBreadcrumb("onSaveInstanceState start");
    	super.onSaveInstanceState(outState);
   
	    if (!_isTango) {
	    	Session session = Session.getActiveSession();
	    	// Saves the active Facebook session into the bundle that onCreate passes to
	    	// Session.restoreSession after a recreation.
	    	Session.saveSession(session, outState);
	    }
	    
	    leaveBreadcrumb("onSaveInstanceState end");
    }
    
    @Override
	public void onLowMemory()
	{
    	leaveBreadcrumb("android Java low memory");
		super.onLowMemory();
	}
    
    
	// === Facebook ====================================================================
	
	@SuppressWarnings("unused")
	private class SessionStatusCallback implements Session.StatusCallback {
        /**
         * When login fails, a fresh session with the Facebook app id becomes active, so another
         * login attempt has a usable session. Both OPENED and CLOSED first tell native code that
         * loading has started, then fetch the profile.
         */
        @Override
        public void call(final Session session, SessionState state, Exception exception) {
        	leaveBreadcrumb("SessionStatusCallback.call - start");
            if (state == SessionState.CLOSED_LOGIN_FAILED) {
            	Session activeSession = new Session.Builder(OzWonderMainActivity.this)
                    .setApplicationId(getString(R.string.facebook_app_id)).build();
            	Session.setActiveSession(activeSession);
            }
            
            if (state == SessionState.OPENED || state == SessionState.CLOSED) {
            	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            		@Override
            		public void run() {
            			JavaFacebook2CppJni.fbLoginLoading();
            		}
            	});
            	
				Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						leaveBreadcrumb("SessionStatusCallback.call.Request.onCompleted - start");
						if (user != null) {
							fbID = user.getId();
							fbUserName = user.getName();
							fbFirstName = user.getFirstName();
							fbLastName = user.getLastName();
							
							Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
								@Override
								public void run() {
									// The profile fields are cached before native code learns of
									// the login, so getter calls made from native code after this
									// return the new values.
									JavaFacebook2CppJni.fbLoginCompleted(session.getAccessToken());
								}
							});
						}
						
						leaveBreadcrumb("SessionStatusCallback.call.Request.onCompleted - end");
					}

				});
				Bundle params = request.getParameters();
				// Limits the me request to the four fields that are read in onCompleted.
				params.putString("fields", "id,name,first_name,last_name");
				Request.executeBatchAsync(request);
				
				leaveBreadcrumb("SessionStatusCallback.call - end");
            }
        }
    }
	
	/**
	 * Makes the session active. A session with a cached token, CREATED_TOKEN_LOADED, is opened for
	 * reading at once without showing UI, and its results go to statusCallback.
	 */
	private void setFacebookSession(Session session) {
		leaveBreadcrumb("setFacebookSession start");
		
		Session.setActiveSession(session);
        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
            session.openForRead(new Session.OpenRequest(this)
                    .setCallback(statusCallback));
        }
        
        leaveBreadcrumb("setFacebookSession end");
    }
	
    /**
     * Works as a toggle on the UI thread: an opened or closed session is logged out, and any other
     * state opens for read with profile, email and friends permissions.
     */
    private void onLogin() {
    	// Call UI thread
    	runOnUiThread(new Runnable() {
   		  public void run() {
   			leaveBreadcrumb("onLogin start - runOnUiThread");
		        Session session = Session.getActiveSession();
		        if (session.isOpened() || session.isClosed()) {
		        	onLogout();
		        } else {
		        	session.openForRead(new Session.OpenRequest(OzWonderMainActivity.this)
		        			.setPermissions(Arrays.asList("public_profile", "email", "user_friends"))
		        			.setCallback(statusCallback));
		        }
		        leaveBreadcrumb("onLogin end - runOnUiThread");
   		  }
    	});
    }

    private void onLogout() {
    	leaveBreadcrumb("onLogout start");
        Session session = Session.getActiveSession();
        // A new empty session replaces the closed one, so that the next login can open it. Native
        // code receives "" as the token when an open session is closed here.
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
            
        	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        		@Override
        		public void run() {
        			JavaFacebook2CppJni.fbLoginCompleted("");
        		}
        	});
        }

        // A new empty session replaces the old one in every case, including when the old one was
        // already closed.
        Session newSession = new Session(this);
        setFacebookSession(newSession);
        
        leaveBreadcrumb("onLogout start");
    }
    
    private String getAccessToken() {
    	Session session = Session.getActiveSession();
    	
    	// Returns null unless the active session is opened.
    	return session.isOpened()?session.getAccessToken():null;
    }
    
    private String getFacebookID() {
    	return fbID;
    }
    
    private String getFacebookUserName() {
    	return fbUserName;
    }
    
    private String getFacebookFirstName() {
    	return fbFirstName;
    }
    
    private String getFacebookLastName() {
    	return fbLastName;
    }
    
    /**
     * Refreshes the cached profile only while the session is open. Missing first or last names
     * become empty strings before they are pushed to native code, while the name and id are pushed
     * as returned.
     */
    private void updateUserinfo() {
		final Session session = Session.getActiveSession();
		
		if (session.isOpened() && !session.isClosed()) {
			// Call UI thread
			runOnUiThread(new Runnable() {
				public void run() {
				    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
				    	@Override
				        public void onCompleted(GraphUser user, Response response) {
				            if (!session.isClosed() && (user != null)) {
				                // User info
				                // get user Id,name
				            	fbID = user.getId();
				            	fbUserName = user.getName();
				            	fbFirstName = user.getFirstName();
				            	if (fbFirstName == null) {
				            		fbFirstName = "";
				            	}
				            	fbLastName = user.getLastName();
				            	if (fbLastName == null) {
				            		fbLastName = "";
				            	}
				            	
				            	JavaFacebook2CppJni.updateUserName(fbUserName);
				            	JavaFacebook2CppJni.updateFirstName(fbFirstName);
				            	JavaFacebook2CppJni.updateLastName(fbLastName);
				            	JavaFacebook2CppJni.updateUserID(fbID);
				            }
				            
				            if( response.getError() != null ) {
				                // Handle errors, will do so later.
				            }
				        }
				    });
				    Bundle params = request.getParameters();
					params.putString("fields", "id,name,first_name,last_name");
				    request.executeAsync();			
				}
			});
		}
	}
	
    private boolean isLogin() {
    	Session session = Session.getActiveSession();
    	return session.isOpened();
    }
	
	/**
	 * Runs only when the config flag is on and the session is open. publish_actions is requested
	 * only if the session does not already hold it, so repeated calls do not prompt again.
	 */
	private void requestPermissions() {
		if(JavaAppConfig2CppJni.getKConfigRequestPublishActions()) {
			final Session session = Session.getActiveSession();
			
			if (session.isOpened() && !session.isClosed()) {
				// Call UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						List<String> requestPermission = Arrays.asList("publish_actions");
						List<String> currentPermissions = session.getPermissions();
										
						if (!isSubsetOf(requestPermission, currentPermissions)) 
						{
						  Session.NewPermissionsRequest newPermissionsRequest = new Session
						.NewPermissionsRequest(OzWonderMainActivity.this,requestPermission);
						  session.requestNewPublishPermissions(newPermissionsRequest);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Shows the friend-invite dialog for an open session. On completion it queues either the
	 * failed or the completed callback onto the GL thread, depending on whether an error came
	 * back.
	 */
	private void sendAppRequest() {
		final Session session = Session.getActiveSession();
		
		if (session.isOpened() && !session.isClosed()) {
			// Call UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(OzWonderMainActivity.this,Session.getActiveSession(), null))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						public void onComplete(Bundle values, FacebookException error) {
							if (error != null) {
								Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
									@Override
									public void run() {
										JavaFacebook2CppJni.fbInviteFriendFailed();
									}
								});
							}
							else {
								// Success!!!
								Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
									@Override
									public void run() {
										JavaFacebook2CppJni.fbInviteFriendCompleted();
									}
								});
								
							}
						}
					}).setMessage("Invite your friends to play")
					.build();
					requestsDialog.show();
				}
			});
		}
	}
	
	/**
	 * Queries me/likes for the configured page. Any exception, such as a missing graph object or
	 * an empty data array, counts as not liked.
	 */
	private void checkPageLikes() {
		final String fbPageID = JavaAppUtils2CppJni.getkConfigFBFanPageID();
		
		runOnUiThread(new Runnable() {
			public void run() {
				Session session = Session.getActiveSession();
				Request.Callback callback= new Request.Callback() {
					public void onCompleted(Response response) {
						boolean isLiked = false;
						if (response != null) {
							try {
								// a first entry in "data" means the page is liked
								JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
								JSONArray  jArray        = graphResponse.getJSONArray("data");
								JSONObject jObj          = jArray.getJSONObject(0);
								isLiked = true;
							}
							catch (Exception e) {
								isLiked = false;
							}
						}
						
						if(isLiked) {
							
							JavaFacebook2CppJni.fbCheckPageLikesCompleted();
						}
						else {
							
							JavaFacebook2CppJni.fbCheckPageLikesFailed();
						}
					}
				};
				// The path is me/likes/ followed by the page id. For example, page id 123 gives
				// me/likes/123, run as an asynchronous GET.
				Request request = new Request(session,"me/likes/" + fbPageID,null,HttpMethod.GET,callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		});
	}
	
	/**
	 * Returns true only when every element of subset is in superset, so an empty subset always
	 * returns true.
	 */
	private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
		   if (!superset.contains(string)) {
		       return false;
		   }
		}
		return true;
	}
	
	/**
	 * Copies each map entry into a Bundle as a string extra, then logs the event through the
	 * logger made in onCreate.
	 */
	private void fbLogEvent(String eventName, HashMap<String,String> params) {
		Bundle parameters = new Bundle();
		for(String key : params.keySet()) {
			parameters.putString(key, params.get(key));
		}
		fbEventLogger.logEvent(eventName, parameters);
	}
	
	// === Ads =========================================================================

	private String getAdvertisingID() {
		// Returns whatever the background thread in doAdsStart has stored, which is null until
		// then.
		return _AdvertisingID;
	}
	// === Device info =================================================================
	private void doVibrate()
	{
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for 500 milliseconds.
		v.vibrate (500);
	}
	/**
	 * Window flags are changed through runOnUiThread, so these can be called from any thread. The
	 * flag keeps the screen on while this window is shown.
	 */
	private void doWakeLockOn()
	{
		runOnUiThread(new Runnable() {public void run() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}});
	}
	private void doWakeLockOff()
	{
		runOnUiThread(new Runnable() {public void run() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}});
		
	}
	 @SuppressWarnings("deprecation")
	private float getScreenWidth() {
		 int width = 0;
		 int version = android.os.Build.VERSION.SDK_INT;
		 Display display = getWindowManager().getDefaultDisplay();
		 // Display.getSize exists from HONEYCOMB_MR2 on, and older releases use the deprecated
		 // getWidth. The integer pixel width is returned as a float.
		 if(version >= Build.VERSION_CODES.HONEYCOMB_MR2)
		 {
		         Point size = new Point();
		         display.getSize(size);
		         width =size.x;
		 }
		 else
		 {
		         width = display.getWidth(); 
		 }
		 return width;
	 }
	 @SuppressWarnings("deprecation")
	private float getScreenHeight() {
		 int height = 0;
		 int version = android.os.Build.VERSION.SDK_INT;
		 Display display = getWindowManager().getDefaultDisplay();
		 // Same version split as getScreenWidth, this time for the pixel height.
		 if(version >= Build.VERSION_CODES.HONEYCOMB_MR2)
		 {
		         Point size = new Point();
		         display.getSize(size);
		         height =size.y;
		 }
		 else
		 {
			 height = display.getHeight();
		 }
		 return height;
	 }
	private String getDeviceManufacturer() {
		return android.os.Build.MANUFACTURER;
	}
	
	private String getDeviceType() {
		return android.os.Build.DEVICE;
	}
	private String getDeviceName() {
		return android.os.Build.MODEL;
	}
	
	private String getCurrentAppVersion() {
		// Stays android-none when the package info cannot be read.
		String currentVersion = "android-none";
		
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			
			currentVersion = info.versionName;
		}
		catch (Exception e){
			
		}
		
		return currentVersion;
	}

	private String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	
	public String getUDID() {
		String id = android.provider.Settings.System.getString(super.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		// When ANDROID_ID equals that one fixed value, the telephony device ID is used instead.
		if( id.equals("9774d56d682e549c")) {	// the defect device is using this id
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		}
		
		return id;
	}
	
	
	private boolean getNetworkConnectivity() {
		boolean rest = false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			// The mobile network is checked first and Wi-Fi second. Either one being CONNECTED
			// returns true, and any exception returns false.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// mobile network first
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				rest = true;
			}
			else {
				// then Wi-Fi
				NetworkInfo wifiNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
					rest = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return rest;
	}
	
	private boolean getWifiConnectivity() {
		boolean rest = false;
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi counts here, and unlike getNetworkConnectivity there is no try block around
		// the check.
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			rest = true;
		}
		else {
			rest = false;
		}
		
		return rest;
	}
	
	private boolean getHostReachability(String hostname){
		// The hostname is not checked, and this always returns true.
		return true;
	}
	
	private void gotoURL(String url) {
		 try{
			 // Opens the URL with any matching viewer. Parse errors and a missing handler are
			 // swallowed.
			 Intent i = new Intent(Intent.ACTION_VIEW);  
			 i.setData(Uri.parse(url));  
			 startActivity(i);       
		 } catch (Exception e) {
		 }
	}
	
	private void doRating() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", getPackageName()))));
	}
	
	private long doMemoryInfo(){
		leaveBreadcrumb("android Java doMemoryInfo");
		long availableBytes = 0;
		try{
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// In bytes, as MemoryInfo.availMem is. It is 0 on failure.
			availableBytes = mi.availMem ;
		} catch (Exception e){
		}
		return availableBytes;
	}
	private void removeDirectory(String path)
	{
		leaveBreadcrumb("android Java removeDirectory");
		// Deletes depth first: children go before their directory, because File.delete cannot
		// remove a directory that is not empty. Failed deletions are ignored.
		File f = new File(path);
		if (f.isDirectory()) 
		{
	        for (File c : f.listFiles())
	        	removeDirectory(c.getPath());
	    }
	    f.delete();
	}
	// === AppsFlyer ==================================================================
		private void Purchase_event(String price){
			// Sends the purchase_Android event with the price string as its value.
			leaveBreadcrumb("AppsFlyer Purchase Event");
			AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(),"purchase_Android", price);
		}
		
		// === Crittercism ================================================================
		public static void leaveBreadcrumb(String breadcrumb)
		{
			Crittercism.leaveBreadcrumb(breadcrumb);
		}
		public static void beginTransaction(String transaction_name)
		{
			Log.i(LOG_TAG,"Transaction: beginTransaction");
			Crittercism.beginTransaction(transaction_name);
		}
		public static void endTransaction(String transaction_name)
		{
			Log.i(LOG_TAG,"Transaction: endTransaction");
			Crittercism.endTransaction(transaction_name);
		}
		public static void failTransaction(String transaction_name)
		{
			Log.i(LOG_TAG,"Transaction: failTransaction");
			Crittercism.failTransaction(transaction_name);
		}
		public void increaseTransactionValude(String transaction_name,long price)
		{
			Log.i(LOG_TAG,"Transaction: increaseTransactionValude");
			// Adds price to the current value. Because of the compound assignment, the long sum is
			// narrowed back to int; for example, 150 plus 299 stores 449.
			int valueInCents = Crittercism.getTransactionValue(transaction_name);
			valueInCents += price;
			Crittercism.setTransactionValue(transaction_name,valueInCents);
		}

	
	// === InAppPurchasing ============================================================
	ArrayList<String> _productList;
    private void resetProductArray(ArrayList<String> productList) {
    	leaveBreadcrumb("android Java resetProductArray");
    	// Keeps a reference to the caller's list rather than a copy. requestProducts later passes
    	// it to the store.
    	_productList = productList;
    }
    
	/**
	 * Queries the store chosen by isAmazon on the UI thread, using the list set by
	 * resetProductArray. Exceptions only leave a breadcrumb.
	 */
	private void requestProducts()
	{
		leaveBreadcrumb("android Java requestProducts");
		// run on the UI thread
		runOnUiThread(new Runnable() {public void run() {
			if (isAmazon()) {
				try {
					IAPAmazon iap = IAPAmazon.getInstance();
					iap.getProductList(_productList);
				}catch (Exception e) {
					leaveBreadcrumb("android Java requestProducts exception");
				}
			} else {
				try {
					IAPGooglePlay iap = IAPGooglePlay.getInstance();
					iap.getProductList(_productList);
				}catch (Exception e) {
					leaveBreadcrumb("android Java requestProducts exception");
				}
			}
		}});
	}
    
    /**
     * Starts a purchase of the sku on the UI thread through the store chosen by isAmazon. Failures
     * only leave a breadcrumb.
     */
    private void doBuyProduct(final String sku)
    {
		leaveBreadcrumb("android Java doBuyProduct");
    	runOnUiThread(new Runnable() {public void run() {
    		if (isAmazon()) {
    			try {
    				IAPAmazon iap = IAPAmazon.getInstance();
    				iap.doBuyProduct(sku);
    			}catch (Exception e) {
					leaveBreadcrumb("Amazon Java doBuyProduct exception");
    			}
    		} else {
    			try {
    				IAPGooglePlay iap = IAPGooglePlay.getInstance();
    				iap.doBuyProduct(sku);
    			}catch (Exception e) {
					leaveBreadcrumb("android Java doBuyProduct exception");
    			}
    		}
    	}});
    }

	private boolean isAmazon() {
		// Compares Build.MANUFACTURER with the configured manufacturer string. Every
		// store-specific branch in this activity depends on this result.
		return getDeviceManufacturer().equals(JavaAppUtils2CppJni.getKConfigDeviceManufacturerAmazon());
	}
	
	/**
	 * Set at the start of onCreate and checked before every Facebook call.
	 */
	private boolean _isTango = false;
	
	// === Others ================================================================
	private void backKey()
	{
		// Asks for confirmation before leaving the game. Yes calls moveTaskToBack, which sends the
		// task to the background without finishing the activity, and No just closes the dialog.
		runOnUiThread(new Runnable(){
		public void run()
		{
		    new AlertDialog.Builder(OzWonderMainActivity.this)
		    .setMessage(OzWonderMainActivity.this.getString(R.string.exit_game_confirmation))
		    .setCancelable(false)
		    .setPositiveButton(OzWonderMainActivity.this.getString(R.string.text_yes), 
		    new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int id)
		        {
		           leaveBreadcrumb("backkey: YES key pressed");
		            moveTaskToBack(true);
		        }
		    }) .setNegativeButton(OzWonderMainActivity.this.getString(R.string.text_no), null)
		    .show();
		}
		});
	}

	private void getURLScheme() {
		try {
			Uri uri = getIntent().getData();
			// When the intent has no data, uri is null and the call throws. The catch only leaves
			// a breadcrumb, and _firstLaunch is still cleared afterwards.
			String scheme = uri.getScheme(); 
			String uriHost = uri.getHost(); 
			
			// Only links whose host is promo_code are handled. For example, a query x=1 equal to
			// _lastRedemptionQuery clears the pending one, while a new query is stored and
			// dispatched right away unless this is the first launch.
			if(uriHost.equals("promo_code")){
				
				if(_lastRedemptionQuery != null && _lastRedemptionQuery.equals(uri.getQuery()))
				{
					_redemptionQuery = null;
				}
				else
				{
					_redemptionQuery = uri.getQuery();
					if(!_firstLaunch) doRemptionCheck();
				}
			}
		} catch (Exception e) {
			leaveBreadcrumb("android Java scheme error:"+e.toString());
		}
		_firstLaunch = false;
	}
	
	private void doRemptionCheck() {
		// Copying into a final local freezes the value for the queued runnable, even if
		// _redemptionQuery changes before the GL thread runs it.
		final String query = _redemptionQuery;
		if( query != null ) {
			Log.i(LOG_TAG,"have redemption code : "+query);
			leaveBreadcrumb("android Java redemption code : "+query);
			
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					JavaAppUtils2CppJni.setPromoCodeQuery(query);
					// Both fields are updated on the GL thread, after native code has the query.
					_lastRedemptionQuery = query;
					_redemptionQuery = null;
				}
			});
		}
	}
	
	private void doAdsStart(final Bundle savedInstanceState)
	{	
		
		// The Advertising ID is read on a separate thread because AdvertisingIdClient must not be
		// called on the main thread.
		new Thread()
		{
			@Override
			public void run()
			{
				try {
					//just in case, sometimes, it may not be able to get Ad ID
					AdvertisingIdClient.Info adInfo = null;
					try {
						Log.i(LOG_TAG,"ads: start get adid ");
						Context ctx = getApplicationContext();
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
					} catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
					}
					
					// If the lookup failed, adInfo is null and this throws. The outer catch then
					// leaves _AdvertisingID null.
					String adid = adInfo.getId();
					_AdvertisingID = adid;
					boolean isLAT = adInfo.isLimitAdTrackingEnabled();
					
					Log.i(LOG_TAG,"ads: get ad id: "+adid+"Ad tracking permission:"+Boolean.toString(isLAT));
				} catch (Exception e) {
				}
			}
		}.start();
		
		try {
			//Display Ads UNITY -----------------------------------------------------
			Log.v(LOG_TAG,"ads: start Unity");
			String UnityID = JavaAds2CppJni.getKConfigUnityAndroidID();
			
			// Unity Ads is started only when a Unity ID is configured. requestOffersUnity repeats
			// the same check before it shows anything.
			if(UnityID != null && ! UnityID.isEmpty()) {
				IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
					@Override
					public void onFetchCompleted() {
					}

					@Override
					public void onFetchFailed() {
						
					}
					
					@Override
					public void onVideoStarted() {
						
					}

					@Override
					public void onVideoCompleted(String itemKey, boolean skipped) {
						// A completed Unity video reports onFinish to native code, and onShow
						// reports onStarted. These calls are made directly, not queued on the GL
						// thread.
						Log.i(LOG_TAG,"ads: Unity complete ");
						JavaAds2CppJni.onFinish();
					}

					@Override
					public void onShow() {
						JavaAds2CppJni.onStarted();
					}

					@Override
					public void onHide() {
						
					}
				};
				UnityAds.init(OzWonderMainActivity.this, UnityID, unityAdsListener);
			}
		} catch (RuntimeException e) {
			Log.w(LOG_TAG,"ads: Unity "+e.getLocalizedMessage());
		}
		
		//Display Ads HYPERMX -----------------------------------------------------
		try {
			Log.v(LOG_TAG,"ads: start hyprMX");
			String HyprMXPropID = JavaAds2CppJni.getKConfigHyprMXAndroidPropID();
			String HyprMXDistID = JavaAds2CppJni.getKConfigHyprMXAndroidDistID();
			
			// HyprMX is set up only when a property ID exists. It delivers pending rewards,
			// handles onCreate, and prepares a first presentation that sets _MXisAdReady from its
			// result.
			if(HyprMXPropID != null && ! HyprMXPropID.isEmpty()) {
				HyprMXHelper.getInstance(this, HyprMXDistID, HyprMXPropID, getUDID());
				HyprMXHelper.getInstance().deliverPendingRewards(this);
				HyprMXHelper.handleOnCreate(this, savedInstanceState);
				_presentation = new HyprMXPresentation();
								_presentation.prepare(new OfferHolder.OnOffersAvailableResponseReceivedListener(){
				
						@Override
						public void onError(int errorCode) {
							_MXisAdReady = false;
							Log.v(LOG_TAG,"ads: request offer HyprMX on error:"+errorCode);
						}
				
						@Override
						public void onNoOffersAvailable(OffersAvailableResponse response) {
							_MXisAdReady = false;
							Log.v(LOG_TAG,"ads: request offer HyprMX no Offers availabl");
						}
				
						@Override
						public void onOffersAvailable(OffersAvailableResponse response) {
							_MXisAdReady = true;
							Log.v(LOG_TAG,"ads: request offer HyprMX Offers availabl");
						}
			        });
			}
		} catch (RuntimeException e) {
			Log.w(LOG_TAG,"ads: hyprMX ini fail:  "+e.getLocalizedMessage());
		}
		
		//Display ADS AdsColony -----------------------------------------------------
		
		try {
			String AdsColonyAppID;
			String AdsColonyZoneID;
			
			// App and zone IDs come from the store chosen by isAmazon. The zone is kept for
			// requestOffersAdColony even when no app ID is configured.
			if(isAmazon()) {
				AdsColonyAppID = JavaAds2CppJni.getKConfigAdColonyAmazonAppID();
				AdsColonyZoneID = JavaAds2CppJni.getKConfigAdColonyAmazonZoneID();
			} else {
				AdsColonyAppID = JavaAds2CppJni.getKConfigAdColonyAndroidAppID();
				AdsColonyZoneID = JavaAds2CppJni.getKConfigAdColonyAndroidZoneID();
			}
			
			_AdsColonyZoneID = AdsColonyZoneID;
			
			if(AdsColonyAppID != null && ! AdsColonyAppID.isEmpty()) {
				AdColony.configure(OzWonderMainActivity.this, "AdColony",AdsColonyAppID ,AdsColonyZoneID);
				// The reward listener is added only when AdColony was configured.
				AdColony.addV4VCListener(listener);
			}
		} catch (Exception e) {
			Log.w(LOG_TAG,"ads: AdsColony "+e.getLocalizedMessage());
		}
		//Display ChartBoost ---*****************************************
		
		try {
		       String chartboostAppID;
		       String chartboostAppSign;
		       if(isAmazon()) {
		        chartboostAppID = JavaAds2CppJni.getKConfigChartboostAmazonAppID();
		        chartboostAppSign = JavaAds2CppJni.getKConfigChartboostAmazonAppSign();
		       } else {
		        chartboostAppID = JavaAds2CppJni.getKConfigChartboostAndroidAppID();
		        chartboostAppSign = JavaAds2CppJni.getKConfigChartboostAndroidAppSign();
		       }
		       // Uses the store-specific app ID and signature and installs CBdelegate for rewarded
		       // video events. The Default rewarded video is cached up front.
		       Chartboost.startWithAppId(this, chartboostAppID, chartboostAppSign);
		       Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		       Chartboost.setDelegate(CBdelegate);
		       Chartboost.onCreate(this);
		   
		       Chartboost.cacheRewardedVideo("Default");
		   } catch (Exception e) {
		     Log.w(LOG_TAG,"ads: Chartboost "+e.getLocalizedMessage());
		   }
		
		//Display Ads Applovin -----------------------------------------------------
		try {
			AppLovinSdk.initializeSdk(this);
			
			// The incentivized video is preloaded now. requestOffersApplovin only shows it when
			// isAdReadyToDisplay is true.
			applovinVideoAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(this));
			applovinVideoAd.preload(new AppLovinAdLoadListener()
			{
				@Override
				public void adReceived(AppLovinAd ad)
				{
					Log.i(LOG_TAG,"ads: video adReceived");
				}
				
				@Override
				public void failedToReceiveAd(int errorCode)
				{
					Log.i(LOG_TAG,"ads: video failedToReceiveAd");
				}
			});
			
			applovinDisplayAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
			applovinDisplayAd.setAdDisplayListener( new AppLovinAdDisplayListener() {
				@Override
				public void adDisplayed(AppLovinAd ad)
				{
					Log.i(LOG_TAG,"ads: display ad was displayed");
				}
				
				@Override
				public void adHidden(AppLovinAd ad)
				{
					Log.i(LOG_TAG,"ads: display ads was hidden");
				}
			});
		} catch (Exception e) {
			Log.w(LOG_TAG,"ads: Applovin "+e.getLocalizedMessage());
		}
		
		// [Ads]
		if(	   getClass().getName().equals("com.solnora.jpgolden.JPGoldenMainActivity")
			|| getClass().getName().equals("com.solnora.jppandora.JPPandoraMainActivity")
			|| getClass().getName().equals("com.solnora.jpfanta.JPFantaMainActivity")
			|| getClass().getName().equals("hk.icompany.goldenslots.GoldenSlotsMainActivity")
		) {
			try {
				String NendAppID =JavaAds2CppJni.getKConfigNendAndroidAppID();
				Mediinterstitial = new GNInterstitial(this, Integer.valueOf(NendAppID));
				Mediinterstitial.load(this);
				Log.i(LOG_TAG,"ads: nendads: initial finish");
			} catch (Exception e) {
				Mediinterstitial = null;
				Log.i(LOG_TAG,"ads: nendads "+e.getLocalizedMessage());
			}
		} else {
			Mediinterstitial = null;
		}
		try {
			String AdmobID = JavaAds2CppJni.getKConfigAdmobUnitID();
			String AdmobIAPID = JavaAds2CppJni.getKConfigAdmobIAPUnitID();
			
			mAdmobInterstitial = new InterstitialAd(this);
			mAdmobInterstitial.setAdUnitId(AdmobID);
			// Loading starts before the listener is installed.
			requestNewInterstitial();
			mAdmobInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					Log.i(LOG_TAG,"ads: admob ad closed ");
					// On close the flag drops to false and a new load begins. onAdLoaded sets it
					// true again, so each loaded ad is shown at most once.
					_AdmobReady = false;
					requestNewInterstitial();
				}

				@Override
				public void onAdLoaded() {
					Log.i(LOG_TAG,"ads: admob load successfully ");
					_AdmobReady = true;
				}
			});
			
			mAdmobIAPInterstitial = new InterstitialAd(this);
			// Purchase results from this interstitial reach isValidPurchase and
			// onInAppPurchaseFinished on this activity.
			mAdmobIAPInterstitial.setPlayStorePurchaseParams(this, null);
			mAdmobIAPInterstitial.setAdUnitId(AdmobIAPID);
			requestNewIAPInterstitial();
			mAdmobIAPInterstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					Log.i(LOG_TAG,"ads: admobIAP ad closed ");
					_AdmobIAPReady = false;
					requestNewIAPInterstitial();
				}

				@Override
				public void onAdLoaded() {
					Log.i(LOG_TAG,"ads: admobIAP load successfully ");
					_AdmobIAPReady = true;
				}
			});
		} catch (Exception e) {
			Log.w(LOG_TAG,"ads: Admob "+e.getLocalizedMessage());
		}
	}
	
	private void doAdsResume()
	{
	}
	
	private void doAdsPause()
	{
	}

	private AppLovinInterstitialAdDialog applovinDisplayAd;
	private AppLovinIncentivizedInterstitial applovinVideoAd;
	
	private GNInterstitial Mediinterstitial;
	
	  /**
	   * Builds a default request and loads the plain interstitial. onAdLoaded then sets
	   * _AdmobReady.
	   */
	  private void requestNewInterstitial() {
		      AdRequest adRequest = new AdRequest.Builder()
		      .build();
		      Log.i(LOG_TAG,"ads: admob ad inied , now load an ad "+mAdmobInterstitial.getAdUnitId());
		      mAdmobInterstitial.loadAd(adRequest);
		  }
		private void requestNewIAPInterstitial() {
			
		      AdRequest adRequest = new AdRequest.Builder()
		      .build();
		      Log.i(LOG_TAG,"ads: admobIAP ad inied , now load an ad "+mAdmobIAPInterstitial.getAdUnitId());
		      mAdmobIAPInterstitial.loadAd(adRequest);
		}

	// video
	private boolean requestOffersApplovin() {
		Log.d(LOG_TAG,"ads: request offer applovin");
		// Readiness is read on the calling thread and returned at once. Showing or preloading
		// happens later on the UI thread.
		final boolean isAdReady = applovinVideoAd.isAdReadyToDisplay();
		
		Log.i(LOG_TAG,"ads: isAdReady: " + isAdReady);
		
		try {
			runOnUiThread(new Runnable() {
			public void run() {
				if(isAdReady) {
					Log.i(LOG_TAG,"ads: show Applovin video ads");
					applovinVideoAd.show(OzWonderMainActivity.this, new AppLovinAdRewardListener()
					{
						public void userRewardVerified(final AppLovinAd ad, final Map response)
				        {
				        }
						
						public void userOverQuota(final AppLovinAd ad, final Map response)
						{
						}
						
						public void userRewardRejected(final AppLovinAd ad, final Map response)
						{
							// A rejected reward and a declined view both report onAbort. The other
							// reward callbacks report nothing.
							JavaAds2CppJni.onAbort();
						}
						
						public void validationRequestFailed(final AppLovinAd ad, final int responseCode)
						{
						}
						
						public void userDeclinedToViewAd(final AppLovinAd ad)
						{
							JavaAds2CppJni.onAbort();
						}
					},_videoPlaybackListener,_displayListener);
				} else {
					Log.i(LOG_TAG,"ads: no Applovin video ads");
					// When nothing is ready, a preload is started, so a later request may find a
					// video.
					applovinVideoAd.preload(new AppLovinAdLoadListener()
					{
						@Override
						public void adReceived(AppLovinAd ad)
						{
							Log.i(LOG_TAG,"ads: video adReceived");
						}
						
						@Override
						public void failedToReceiveAd(int errorCode)
						{
							Log.i(LOG_TAG,"ads: video failedToReceiveAd");
						}
					});
				}
			}});
		}
		catch (Exception e) {
			Log.e(LOG_TAG,"ads: request offer error:"+e.toString());
		}
		
		return isAdReady;
	}
	private final AppLovinAdVideoPlaybackListener _videoPlaybackListener = new AppLovinAdVideoPlaybackListener()
    {
    	@Override
        public void videoPlaybackBegan(AppLovinAd ad)
    	{
    		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        		@Override
        		public void run() {
        			JavaAds2CppJni.onStarted();
        		}
        	});
    	}
    	
    	@Override
        public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched)
    	{
    		// A fully watched video raises the AppLovin frequency cap count and then reports
    		// onFinish. A partial view reports onAbort, and both go through the GL thread.
    		if (fullyWatched)
    		{
    			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            		@Override
            		public void run() {
            			JavaAds2CppJni.increaseFeqCapApplovin();
    	    			JavaAds2CppJni.onFinish();
            		}
            	});
    		}
    		else
    		{
    			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            		@Override
            		public void run() {
            			JavaAds2CppJni.onAbort();
            		}
            	});
    		}
	    }
    };
    
    private final AppLovinAdDisplayListener _displayListener = new AppLovinAdDisplayListener()
    {
		@Override
		public void adHidden(final AppLovinAd ad) {
			// preload the next video
			applovinVideoAd.preload(new AppLovinAdLoadListener()
			{
				@Override
				public void adReceived(AppLovinAd ad)
				{
					Log.i(LOG_TAG,"ads: applovin hidden , video adReceived");
				}
				
				@Override
				public void failedToReceiveAd(int errorCode)
				{
					Log.i(LOG_TAG,"ads: applovin hidden, video failedToReceiveAd");
				}
			});
		}
		
		@Override
		public void adDisplayed(final AppLovinAd ad) {
			
		}
    };
	
	// === Chartboost ==================================================
	// video
	private boolean requestOffersChartboost() {
		Log.d(LOG_TAG,"ads: request offer chartboost video");
		// Readiness is read before the re-cache below, and that is the value returned. Rewards and
		// aborts come back later through CBdelegate.
		final boolean isAdReady = Chartboost.hasRewardedVideo("Default");
		
		try {
			runOnUiThread(new Runnable() {
			public void run() {
				// The Default location is re-cached on every request, whether or not a video is
				// shown.
				Chartboost.cacheRewardedVideo("Default");
				if(isAdReady) {
					Log.i(LOG_TAG,"ads: show chartboost video ads");
					Chartboost.showRewardedVideo("Default");
				} else {
					Log.i(LOG_TAG,"ads: no chartboost video ads");
				}
			}});
		}
		catch (Exception e) {
			Log.e(LOG_TAG,"ads: request offer error:"+e.toString());
		}
		
		return isAdReady;
	}
	
	// video
	private boolean requestOffersVungle() {
		// Always reports that no video is available.
		return false;
	}
	
	//Displays UNITY ------------------------------------------------
	// video
	private boolean requestOffersUnity() {
		Log.d(LOG_TAG,"ads: request offer unity");
		boolean isAdReady = false;

		String UnityID = JavaAds2CppJni.getKConfigUnityAndroidID();
		if(UnityID != null && !UnityID.isEmpty()) {
			// Selects the rewardedVideoZone before checking. Both canShow and canShowAds must be
			// true for the ad to count as ready.
			UnityAds.setZone("rewardedVideoZone");
			isAdReady =  UnityAds.canShow() && UnityAds.canShowAds();

			final boolean isAdReadyFinal = isAdReady;
			try {
				runOnUiThread(new Runnable() {
				public void run() {
						if(isAdReadyFinal) {
							Log.i(LOG_TAG,"ads: show Unity video ads");
							UnityAds.show();
						} else {
							Log.i(LOG_TAG,"ads: no Unity video ads");
						}
				}});
			} catch (Exception e) {
				Log.e(LOG_TAG,"ads: request offer error:"+e.toString());
			}
		} else {
			Log.i(LOG_TAG,"Video Ads: unity no id,return false ");
		}
		
		return isAdReady;
	}
	
	// === HyprMX ==================================================
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d(LOG_TAG,"ads: request offer HyprMX onCreateOptionsMenu");
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onNoContentAvailable() {
		// No content marks HyprMX as not ready.
		_MXisAdReady = false;
		Log.d(LOG_TAG,"ads: request offer HyprMX no content");
	}
	
	@Override
	public void onOfferCancelled(Offer offer) {
		Log.d(LOG_TAG,"ads: request offer HyprMX cancel");
		
		// A cancelled offer reports onAbort to native code.
		JavaAds2CppJni.onAbort();
	}
	
	@Override
	public void onUserOptedOut() {
		Log.d(LOG_TAG,"ads: request offer HyprMX OptedOut");
	}
	
	@Override
	public void onOfferCompleted(final Offer offer) {
		
		// Finishing is reported two seconds later from a new thread, so the caller is not blocked.
		// If the sleep is interrupted, the catch swallows it and neither the count increase nor
		// onFinish is sent.
		Thread t = new Thread() {
		  public void run() {
		    try {
		            sleep(2000);
		            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
		        		@Override
		        		public void run() {
							Log.d(LOG_TAG,"ads: request offer HyprMX complete 2s");
							JavaAds2CppJni.increaseFeqCapHyprMX();
							JavaAds2CppJni.onFinish();
		        		}
		        	});
		    } catch(Exception e) {}
		  }
		};
		t.start();
	}
	
	private boolean requestOffersHyprMX() {
		Log.d(LOG_TAG,"ads: request offer HyprMX");
		
		try {
			runOnUiThread(new Runnable() {
			public void run() {
			  // A new presentation is prepared each time. It is shown only if _MXisAdReady was
			  // already true from an earlier prepare, and when the flag was true, errors and empty
			  // results report onAbort.
			  _presentation = new HyprMXPresentation();
			  
			  _presentation.prepare(new OfferHolder.OnOffersAvailableResponseReceivedListener(){
					@Override
					public void onError(int errorCode) {
						if(_MXisAdReady) JavaAds2CppJni.onAbort();
						
						_MXisAdReady = false;
				    	Log.d(LOG_TAG,"ads: request offer HyprMX on error:"+errorCode);
					}
				
					@Override
					public void onNoOffersAvailable(OffersAvailableResponse response) {
						if(_MXisAdReady) JavaAds2CppJni.onAbort();
						
						_MXisAdReady = false;
						Log.d(LOG_TAG,"ads: request offer HyprMX no Offers availabl");
					}
				
					@Override
					public void onOffersAvailable(OffersAvailableResponse response) {
						if(_MXisAdReady) _presentation.show(OzWonderMainActivity.this);
						
						_MXisAdReady = true;
								
						Log.d(LOG_TAG,"ads: request offer HyprMX Offers availabl");
					}
		        });
			}});
		} catch (Exception e) {
	    	Log.e(LOG_TAG,"ads: request offer error:"+e.toString());
		}

		Log.d(LOG_TAG,"HyprMX return value: " + _MXisAdReady);
		
		// The prepare above runs later on the UI thread, so the flag from the previous preparation
		// is returned. For example, a first call with the flag false returns false, and the
		// prepare then sets the flag true without showing; a second call returns true and its
		// prepare shows the offer.
		return _MXisAdReady;
	}
	
	//Display -> AdColony listener 
	
	AdColonyV4VCListener listener = new AdColonyV4VCListener()
	{
	   @Override
	   public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		   
		   // A successful reward raises the AdColony frequency cap count and reports onFinish
		   // after a two-second sleep on a new thread. A failed reward reports onAbort right away
		   // on the GL thread.
		   if(reward.success()) {
			   Thread t = new Thread() {
				  public void run() {
					    try {
					            sleep(2000);
					            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					        		@Override
					        		public void run() {
					        			
					        			JavaAds2CppJni.increaseFeqCapAdColony();
					        			JavaAds2CppJni.onFinish();
					        		}
					        	});
					    } catch(Exception e) {}
				  }
				};
				t.start();
			} else {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	        		@Override
	        		public void run() {
				
						JavaAds2CppJni.onAbort();
	        		}
	        	});
			}
	   }
	};
	
	private boolean requestOffersAdColony() {
		Log.d(LOG_TAG,"ads: request offer AdColony");
		
		final AdColonyV4VCAd ad = new AdColonyV4VCAd(_AdsColonyZoneID);
		
		// Readiness is checked with one ad object on the calling thread. The UI thread then builds
		// a second ad object for the same zone to show it.
		final boolean isAdReady = ad.isReady();
		
		try {
			runOnUiThread(new Runnable() {
			public void run() {
				if(isAdReady) {
					 AdColonyV4VCAd ad = new AdColonyV4VCAd(_AdsColonyZoneID);
					 Log.i(LOG_TAG,"AdColony: show display ads");
					 ad.show();
				} else {
					Log.i(LOG_TAG,"AdColony: no display ads");
				}
			}});
		}
		catch (Exception e) {
			Log.e(LOG_TAG,"ads: request offer error:"+e.toString());
		}

		return isAdReady;
	}
	
	private boolean requestDisplayOffersApplovin() {
		boolean isAdReady = false;
		
		// When the GNInterstitial exists, it replaces AppLovin entirely, and its show result is
		// returned. Otherwise the AppLovin dialog readiness is returned and the dialog is shown on
		// the UI thread.
		if (Mediinterstitial != null) {
			try {
				Log.i(LOG_TAG,"ads: nendads: display offer");
				isAdReady = Mediinterstitial.show(this);
				if (isAdReady) {
					Log.i(LOG_TAG,"ads: nendads: display success");
				} else {
					Log.i(LOG_TAG,"ads: nendads: display fail");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG,"ads: nendads request display offer error:"+e.toString());
			}
		}
		else {
			Log.d(LOG_TAG,"ads: request display offer");
			final boolean isAdReady2 = applovinDisplayAd.isAdReadyToDisplay();
			isAdReady = isAdReady2;
			try {
				runOnUiThread(new Runnable() {
				public void run() {
					if(isAdReady2) {
						applovinDisplayAd.show();
						Log.i(LOG_TAG,"ads: show display ads");
					} else {
						Log.i(LOG_TAG,"ads: no display ads");
					}
				}});
			}
			catch (Exception e) {
				Log.e(LOG_TAG,"ads: request display offer error:"+e.toString());
			}
		}
		return isAdReady;
	}
	// === Chartboost display ==================================================
	private boolean requestDisplayOffersChartboost(String location) {
		Log.d(LOG_TAG,"ads: request display offer Chartboost");
		String loc;
		// A null or empty location falls back to Default. For example, an empty string shows or
		// caches the Default interstitial.
		if(location==null || "".equals(location)) {
			loc = "Default";
		} else {
			loc = location;
		}
		final String loc_f = loc;
		
		final boolean isAdReady = Chartboost.hasInterstitial(loc);
		
		try {
			runOnUiThread(new Runnable() {
			public void run() {
				if(isAdReady) {
					Chartboost.showInterstitial(loc_f);
					Log.i(LOG_TAG,"ads: show display ads chartboost");
				} else {
					// When nothing is cached, the location is cached for a later request and false
					// is returned.
					Chartboost.cacheInterstitial(loc_f);
					Log.i(LOG_TAG,"ads: no ads, cache display ads chartboost");
				}
			}});
		}
		catch (Exception e) {
			Log.e(LOG_TAG,"ads: request display offer error:"+e.toString());
		}

		return isAdReady;
	}
	
	//Display -> Chartboost listener 
	private ChartboostDelegate CBdelegate = new ChartboostDelegate() {

	  // reward is reported 2 seconds after the video completes
	  public void didCompleteRewardedVideo(String location, int reward) {
		  Thread t = new Thread() {
			  public void run() {
			    try {
			            sleep(2000);
			            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			        		@Override
			        		public void run() {
			        			Log.d(LOG_TAG,"ads: request offer Chartboost complete 2s");
								
								JavaAds2CppJni.increaseFeqCapChartboost();
								JavaAds2CppJni.onFinish();
			        		}
			        	});
			    } catch(Exception e) {}
			  }
			};
			t.start();
	  }
	  
	  public void didCloseRewardedVideo(String location) {
		        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	        		@Override
	        		public void run() {
		  
						JavaAds2CppJni.onAbort();
	        		}
	        	});
	    }
	   
	   public void didDisplayRewardedVideo(String location)
	   {
	        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        		@Override
        		public void run() {
        			JavaAds2CppJni.onStarted();
        		}
        	});
	   }
	   
	   public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	   {
	        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
        		@Override
        		public void run() {
        			JavaAds2CppJni.onError();
        		}
        	});
	   }
	};

	private boolean requestDisplayOffersAdmob() {
		Log.d(LOG_TAG,"ads: request display offer Admob");
		try {
			runOnUiThread(new Runnable() {
			public void run() {
				// The flag is checked again when the runnable runs on the UI thread. The value
				// returned is the one read on the calling thread, so the two can differ if a close
				// happens between them.
				if(_AdmobReady) {
					Log.i(LOG_TAG,"ads: admob loaded, show now!");
					mAdmobInterstitial.show();
				}
			}});
		}
		catch (Exception e) {
			Log.e(LOG_TAG,"ads: admob error"+e.toString());
		}
		return _AdmobReady;
	}
	
	private boolean requestDisplayOffersAdmobIAP() {
		Log.d(LOG_TAG,"ads: request display offer AdmobIAP");
		try {
			runOnUiThread(new Runnable() {
			public void run() {
				// Same pattern as requestDisplayOffersAdmob, applied to the purchase interstitial
				// and _AdmobIAPReady.
				if(_AdmobIAPReady) {
					Log.i(LOG_TAG,"ads: admobIAP loaded, show now!");
					mAdmobIAPInterstitial.show();
				}
			}});
		}
		catch (Exception e) {
			Log.e(LOG_TAG,"ads: admobIAP error"+e.toString());
		}
		return _AdmobIAPReady;
	}
	
	
	private void showAlertView(final String title, final String message, final String cancelButtonText, final String otherButtonText, final String link)
	{
		runOnUiThread(new Runnable(){
		public void run()
		{
		    new AlertDialog.Builder(OzWonderMainActivity.this)
		    .setMessage(message)
		    .setCancelable(false)
		    .setPositiveButton(cancelButtonText, 
		    new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int id)
		        {
		           Log.d(LOG_TAG, "left button");
		        	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							// The positive button is the left one. It reaches native code only
							// when link is empty, and with a link set it does nothing beyond
							// closing the dialog.
							if("".equals(link)) JavaAlertView2CppJni.doLeftButton();
						}
		        	});
		        }
		    }) .setNegativeButton(otherButtonText, new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int id)
		        {
		            Log.d(LOG_TAG, "right button");
		            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							// With an empty link the right button reports to native code.
							// Otherwise it opens the link through gotoURL, and native code is not
							// told.
							if("".equals(link)) {
								JavaAlertView2CppJni.doRightButton();
							} else {
								gotoURL(link);
							}
						}
		        	});
		        }
		    })	
		    .show();
		}
		});
	}

	private void showOneButtonAlertView(final String title, final String message, final String okButtonText)
	{
		runOnUiThread(new Runnable(){
		public void run()
		{
		    // The OK button only logs. No result goes back to native code.
		    new AlertDialog.Builder(OzWonderMainActivity.this)
		    .setMessage(message)
		    .setCancelable(false)
		    .setPositiveButton(okButtonText,new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int id)
		        {
		           Log.d(LOG_TAG, "ok button");
		        }
		    })
		    .show();
		}
		});
	}
	
	@SuppressLint("NewApi")
	private void copyToClipboard(final String copyString) {
		runOnUiThread(new Runnable(){
		public void run()
		{
			try {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// The same string is used as both the clip label and its text.
				ClipData clip = ClipData.newPlainText(copyString, copyString);
				clipboard.setPrimaryClip(clip);
			} catch(Exception e) {
				Log.e(LOG_TAG,"copyToClipboard: error:"+e.toString());
			}
		}
		});
	}
	
	// === purcahse extra ==================================================
	
	@Override
	public boolean isValidPurchase(String sku) {
	    // Every sku from the AdMob purchase interstitial is accepted.
	    return true;
	}

	@Override
	public void onInAppPurchaseFinished(final InAppPurchaseResult result) {
		Log.i("Iap-Ad","onInAppPurchaseFinished Start");
		// The purchase result from the AdMob purchase interstitial goes to the store chosen by
		// isAmazon on the UI thread. Exceptions only leave a breadcrumb.
		runOnUiThread(new Runnable() {public void run() {
			if (isAmazon()) {
				try {
					IAPAmazon iap = IAPAmazon.getInstance();
					iap.adPurchaseFinished(result);
				}catch (Exception e) {
					leaveBreadcrumb("Amazon Java doBuyProduct exception");
				}
			} else {
				try {
					IAPGooglePlay iap = IAPGooglePlay.getInstance();
						iap.adPurchaseFinished(result);
				}catch (Exception e) {
					leaveBreadcrumb("android Java doBuyProduct exception");
				}
			}
		}});
		Log.i("Iap-Ad","onInAppPurchaseFinished End");
	}

}
