package com.cydefen.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * The <code>Session</code> object is the core of the Tango SDK.
 * <p>
 * The Session object centralizes control over <code>Session</code>
 * lifecycle, user identity and authentication, access to user data, and
 * integration with the Tango platform.
 * </p>
 * <p>
 * Note that the Session interface defines both synchronous and
 * serviced methods. Unless otherwise noted in the synchronous
 * method documentation, these methods are only serviced and must
 * be called from a Session service thread as defined by {@link com.cydefen.sdk.Session#start(com.cydefen.sdk.EventHandler)}.
 * </p>
 * <p>
 * Some serviced methods take as their final parameter a <code>Callback</code>
 * object, which will be used to notify the caller of the final result
 * of the requested action. The delegate is called with a Response object,
 * whose eventType will be one of EventType.*Responded (for example,
 * EventType.AuthenticateResponded for calls to
 * <link>Session.Authenticate</link>). Note that if this value is
 * EventType.Internal, the reply to this event represents a failure
 * within the SDK, rather than a result from Tango service, and should
 * pass this as an error to the application. Otherwise, the
 * Response.getParams() field will contain a string indicating the
 * result of this call. For each <code>Session</code> method that takes a
 * <code>Callback</code> parameter, corresponding documentation describes
 * the possible values of the params string in the case that the
 * responded event is not Internal.
 * </p>
 * <p>
 * Serviced Session methods return an integer requestId, which is a unique
 * identifier for that request. This identifier can be used to cancel that
 * request with a subsequent call to cancelRequest, and will be included as
 * the correlationId in the Response object with which your Callback is
 * called.
 * </p>
 * @see com.cydefen.sdk.SessionFactory
 */


public interface Session {

	//
    // Session lifecycle methods
    //
    /**
     * Perform initialization of the Tango Session that does not require binding
     * to the Session serivce thread. This routine must be called before calling
     * <code>start()</code> to bind to the SDK service thread.
     * @param context Activity context used to associate activity specific Tango data like local metrics.
     * @return true or false depending on whether the SDK is successfully initialized
     */
    boolean init(Context context);

    /**
     * @hide
     * This interface is to be used by native apps that are using the Tango UX in their apps.
     * Perform initialization of the Tango Session that does not require binding
     * to the Session serivce thread. This routine must be called before calling
     * <code>start()</code> to bind to the SDK service thread.
     * @param activity used to associate activity specific Tango data like local metrics.
     * @param appName An unique key provided to native games specific to their application.
     * @param callbackScheme An unique key provided to native games specific to their application.
     * @return true or false depending on whether the SDK is successfully initialized
     */
    boolean initForNative(Activity activity, String appName, String callbackScheme);

    /**
     * @hide
     * This interface is to be used by native apps that are using the Tango UX in their apps.
     * Perform initialization of the Tango Session that does not require binding
     * to the Session serivce thread. This routine must be called before calling
     * <code>start()</code> to bind to the SDK service thread.
     * @param applicationContext Setting this will let the Tango SDK to find the manifest specific to the application.
     * @param unityActivityClass Setting this as null will let the Tango SDK to find the activity specific to their application.
     * @param appName An unique key provided to native games specific to their application.
     * @param callbackScheme An unique key provided to native games specific to their application.
     * @return true or false depending on whether the SDK is successfully initialized
     */
    boolean initForNative(Context applicationContext, Class unityActivityClass, String appName, String callbackScheme);

    
    /**
     * Perform initialization of the Tango Session that does not require binding
     * to the Session serivce thread. This routine must be called before calling
     * <code>start()</code> to bind to the SDK service thread.
     * @param applicationContext Setting this will let the Tango SDK to find the manifest specific to the application.
     * @param unityActivityClass Setting this as null will let the Tango SDK to find the activity specific to their application.
     * @param appName An unique key provided to native games specific to their application.
     * @param callbackScheme An unique key provided to native games specific to their application.
     * @param eventHandler eventHandler
     * @return true or false depending on whether the SDK is successfully initialized
     */
    boolean init(Context applicationContext, Class unityActivityClass, String appName, String callbackScheme, EventHandler eventHandler);
    
    
    /**
     * Perform initialization of the Tango Session that does not require binding
     * to the Session serivce thread. This routine must be called before calling
     * <code>start()</code> to bind to the SDK service thread.
     * @param activity used to associate activity specific Tango data like local metrics.
     * @param appName An unique key provided to games specific to their application.
     * @param callbackScheme An unique key provided to games specific to their application.
     * @return true or false depending on whether the SDK is successfully initialized
     */
    boolean init(Activity activity, String appName, String callbackScheme);

    
    /**
     * Perform initialization of the Tango Session that does not require binding
     * to the Session serivce thread. This routine must be called before calling
     * <code>start()</code> to bind to the SDK service thread.
     * @param activity used to associate activity specific Tango data like local metrics.
     * @param appName An unique key provided to games specific to their application.
     * @param callbackScheme An unique key provided to games specific to their application.
     * @param eventHandler eventHandler
     * @return true or false depending on whether the SDK is successfully initialized
     */
    boolean init(Activity activity, String appName, String callbackScheme, EventHandler eventHandler);
    
    /**
     * Returns whether the Tango Session has been initialized.
     * @return true if the Session is initialized, otherwise false.
     */
    boolean isInitialized();
    
    
    /**
     * Called on the the Activity containing your app's highest level main loop.
     * <p>
     *     WARNING: being called from the same thread that calls Session.start
     *     can result in your Override being called before your app is fully
     *     initialized.
     * </p>
     * @param eventHandler eventHandler
     * @return true or false depending on whether the SDK is sucessfully initialized
     */
    boolean start(EventHandler eventHandler);

    /**
     * Called on the class containing the app's TangoSDKApplicationWrapped class
     * only when the Session is no longer needed.
     */
    void uninit();

    /**
     * Called on the the Activity containing the application's highest levet main
     * loop (declared in the Application Manifest as the launcher activity)
     * only when the Session is no longer needed.
     */
    void stop();

    /**
     * Cancels a pending serviced request.
     * @param requestId the id returned by the serviced method
     */
    void cancelRequest(int requestId);

    /**
     * Returns the Tango SDK version.
     * @return version
     */
    String getVersion();
    
    /**
     * Returns the Tango SDK environment.
     * @return environment name
     */
    String getEnvironmentName();
    
    /**
     * Returns true if we already have a previous Authenticated User Id
     * @return true if the user has previously and successfully authenticated to use the Tango SDK.
     */
    boolean isAuthenticated();
    
    /**
     * Checks if the Tango App is already installed on the device.
     * @return true if the Tango App is already installed on the device, otherwise false.
     */
    boolean tangoIsInstalled();
    
    
    /**
     * Checks if the Tango App has SDK support on the device.
     * @return true if the Tango App has SDK support on the device, otherwise false.
     */
    boolean tangoHasSdkSupport();
    
    
    /**
     * Perform a maket intent to download Tango app from google play.
     * @return true if it succeeds and other wise false for any error. 
     */
    boolean installTango();
    
    //
    // Authentication methods
    //
    /**
     * Authenticate the current Tango User. If the Tango User
     * has not previously authenticated this App, then Tango App in
     * the foreground will be needed to perform the authentication.
     * If they haven't installed the Tango App, the SDK will show
     * the minimum install dialog to allow Tango user to go to the
     * Google Play Store to download the application.  Applications
     * should rely on the future Authenticate finished callback to
     * determine if they were successful, as when the authentication
     * dialog is required, the processesing may occur after the
     * return from this call.
     *
     * @param callback
     * @return requestId
     */
    int authenticate(Activity activity, Callback callback);
    
    
    /**
     * @hide
     * Authenticate the current Tango User. If the Tango User
     * has not previously authenticated this App, then Tango App in
     * the foreground will be needed to perform the authentication.
     * If they haven't installed the Tango App, the SDK will show
     * the minimum install dialog to allow Tango user to go to the
     * Google Play Store to download the application.  Applications
     * should rely on the future Authenticate finished callback to
     * determine if they were successful, as when the authentication
     * dialog is required, the processesing may occur after the
     * return from this call.
     * @param timeoutSeconds how long to wait for the answer, in seconds
     *
     * @return the result string
     */
    Response authenticateSync(Activity activity, int timeoutSeconds);
    
    /**
     * Get a serviced Access token.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int getAccessToken(Activity activity, Callback callback);
    
    /**
     * @hide
     * Get a serviced Access token.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @return the access token string
     */
    Response getAccessTokenSync(Activity activity, int timeoutSeconds);
    
    
    /**
     * Reset the authentication id of this Tango user.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int resetAuthentication(Activity activity, Callback callback);
    
    /**
     * @hide
     * Reset the authentication id of this Tango user.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @return the result string
     */
    Response resetAuthenticationSync(Activity activity, int timeoutSeconds);

    //
    // Data access methods
    //
    /**
     * Get the friends that the current Tango User follows who
     * also use this same app via this SDK.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int getFriendsProfiles(Activity activity, Callback callback);
    
    /**
     * @hide
     * Get the friends that the current Tango User follows who
     * also use this same app via this SDK.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @return the friends profiles response
     */
    Response getFriendsProfilesSync(Activity activity, int timeoutSeconds);
    
    
    /**
     * Get the last set of cached friends.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int getCachedFriends(Activity activity, Callback callback);
    
    /**
     * @hide
     * Get the last set of cached friends.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @return the friends json string
     */
    Response getCachedFriendsSync(Activity activity, int timeoutSeconds);

 	/**
     * Get the last set of group chats
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int getRecentGroupChats(Activity activity, Callback callback);
   
    
    /**
     * Get the current Tango user's Tango profile.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int getMyProfile(Activity activity, Callback callback);
    
    /**
     * @hide
     * Get the profile of the logged in Tango user.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @return the profile json string
     */
    Response getMyProfileSync(Activity activity, int timeoutSeconds);
    
    /**
     * Get profiles of Tango users that support this game and accept gifts
     * for either the free market or premium market.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @param searchTerm A string used to filter the results. Retrieved profiles must
     * begin with the search term.
     * @return requestId
     */
    int getGiftingProfiles(Activity activity, String searchTerm, Callback callback);
    
 
    /**
     * Get the list of users that you can invite to the current app
     * for either personal or tourney play, and for either free
     * market or premium market digital goods. These recipients are
     * sorted be increasing distance from the Tango user.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @param searchTerm A string used to filter the results. Retrieved profiles must
     * begin with the search term.
     * @return requestId
     */
    int getInvitingProfiles(Activity activity, String searchTerm, Callback callback);
    
    
    //
    // Messaging methods
    //
    /**
     * Share the given JSON encoded sharing data to Tango.
     * @param activity Where the call is from
     * @param jsonData the JSON encoded sharing data
     * @param callback callback to be invoked when operation completes.
     * @return requestId
     */
    int share(Activity activity, String jsonData, Callback callback);

    
    
    
    /**
     * Share the sharingData to the Tango recipients. See SharingData class above for parameter semantics
     * @param activity Where the call is from
     * @param sharingData The semantics of the data being shared
     * @param recipients List of recipient tangoIds or group Ids
     * @param callback callback to be invoked when operation completes.
     */
    int share(Activity activity, SharingData sharingData, List<String> recipients, Callback callback);
    
    
	/** Sends an invite message to the given recipients. */
    int sendInviteMessageToRecipients(Activity activity, List<String> recipients, String subject, String body, Callback callback);
    
    
    
    /**
     * @hide
     * Send an invitation to the given colon-separated list of recipient ids.
     * Applictions should rely on the return value to determine if the
     * invitation was sent successfully.
     * @param recipients
     * @param message
     * @return the result string
     */
    Response sendInviteMessageToRecipientsSync(Activity activity, int timeoutSeconds, List<String> recipients, String subject, String body);
    

    /** Sends an invite to the given recipients. */
    int sendInvite(Activity activity, List<String> recipients, String message, Callback callback);
	
	/** Sends a gift message to the given recipients. */
    int sendGiftMessageToRecipients(Activity activity, List<String> recipients, String subject, String body, String giftData, Callback callback);

    
    
    /**
     * @hide
     * Send a gift to the given recipient ids. At least one gift
     * must be specified, but any number of gift messages may be specified.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @param recipients
     * @param message
     * @return the result string
     */
    Response sendGiftMessageToRecipientsSync(Activity activity, int timeoutSeconds, List<String> recipients, String subject, String body, String giftData);
    
    /** Sends a brag message to the given recipients. */
    int sendBragMessageToRecipients(Activity activity, List<String> recipients, String subject, String body, Callback callback);
    
	
    
    /**
     * @hide
     * Send a brag message to the given recipient ids.
     * Applictions should rely on the return value to determine if the
     * brag message was sent successfully.
     * @param recipients
     * @param caption
     * @return the result string
     */
    Response sendBragMessageToRecipientsSync(Activity activity, int timeoutSeconds, List<String> recipients, String subject, String body);
    
    
    
	/**
	 * Key name for a content rotation setting. It is a public constant, so callers may depend on
	 * its exact text.
	 */
	public static final String CONTENT_ROTATION = "me.tango.sdk.content.rotation";

	/**
	 * The <code>sendMessageToRecipients</code> method delegates the sending of a Tango-aware
	 * message action to Tango.
	 * It is the application's responsibility to construct the
	 * deep linking content.
	 * The application sending the message is not called back in the case of success
	 * or failure to send.
     * @param activity Where the call is from
     * @param recipients List of recipient tangoIds
     * @param caption The message to be sent to the Tango recipients.
     * @param longDescription may be supplied for users with accessibility needs.  It should be a text-only description of the content of your message (no HTML markup).
     * @param linkData the data to be propagated to the link URL
     * @param messagingAction the messaging action with channel specific details
     * @param callback callback to be invoked when operation completes
     */
	int sendMessageToRecipients(Activity activity, List<String> recipients, String caption, String longDescription, String linkData, Map<Platform,MessagingAction> messagingAction, Callback callback);
       
	/**
	 * The <code>sendMessageToRecipients</code> method delegates the sending of a Tango-aware
	 * message with a media attachment to Tango.
	 * It is the application's responsibility to construct the
	 * deep linking content.
	 * The application sending the message is not called back in the case of success
	 * or failure to send.
	 * @param activity Where the call is from
	 * @param recipients List of recipient tangoIds
	 * @param caption The message to be sent to the Tango recipients
     * @param longDescription may be supplied for users with accessibility needs.  It should be a text-only description of the content of your message (no HTML markup).
	 * @param linkData the data to be propagated to the link URL
	 * @param attachment a byte array that represents the main media file to be uploaded for consumption
	 * @param attachmentMimeType the mime type of the attachment byte array
	 * @param thumbnail a byte array that represents main media thumbnail file for preview of the content
	 * @param thumbnailWidth thumbnail image width
	 * @param thumbnailMimeType mime type of the media thumbnail
	 * @param contentConverter interface method that will be used lazily in a threaded manner like create, update, or delete.
	 * 		  Convert attachment, thumbnail, and unique template token user data repeatedly if needed.
	 * @param uniqueTemplateToken This token is used internally to denote different templates to reference media assets.
     *						This token is a unique token that the Tango client provides
     *						so that if a message contains different template ids.
     *						For example, different mms messages contains variety of templates so that Tango
     *						UX can lazily create different facebook shareable content like open graph, photos, and bitly
     *						depending on which attachments are used.
	 *						Tango key: mms_user_template_token for param in contentConverter.onCreateLazyMessagingContent(Map) to return user specific HTML content that the client would like the Tango app to render.
     * @param callback callback to be invoked when operation completes.
	 */
	int sendMessageToRecipients(Activity activity, List<String> recipients, String caption, String longDescription, String linkData, byte[] attachment, String attachmentMimeType, byte[] thumbnail, int thumbnailWidth, String thumbnailMimeType, ContentConverter contentConverter, String uniqueTemplateToken, Callback callback);

    /**
	 * The <code>sendMessageToRecipients</code> method delegates the sending of a Tango-aware
	 * message with a media attachment to Tango.
	 * It is the application's responsibility to construct the
	 * deep linking content.
	 * The application sending the message is not called back in the case of success
	 * or failure to send.
	 * @param activity Where the call is from
	 * @param recipients List of recipient tangoIds
	 * @param caption The message to be sent to the Tango recipients
     * @param longDescription may be supplied for users with accessibility needs.  It should be a text-only description of the content of your message (no HTML markup).
	 * @param linkData the data to be propagated to the link URL
	 * @param image a byte array that represents the main media file to be uploaded for consumption
	 * @param thumbnail a byte array that represents main media thumbnail file for preview of the content
     * @param userParameters a Map that represents the user click to action parameters
	 * @param imageWidth image width
	 * @param imageMimeType mime type of the media image
	 * @param thumbnailMimeType mime type of the media thumbnail
     * @param messagingContentConverter The App implementation of the messaging content converter
	 * @param userTemplateToken This token is used internally to reference templates.
     * @param callback callback to be invoked when operation completes
     */
    int sendMessageToRecipients(Activity activity, List<String> recipients, String caption, String longDescription, String linkData, byte[] image, Map<String, String> userParameters, String imageMimeType, byte[] thumbnail, int imageWidth, String thumbnailMimeType, ContentConverter messagingContentConverter, String userTemplateToken, Callback callback);

    /**
     * @hide
     * Synchronous form of the messaging action variant of sendMessageToRecipients.
     * @return the result response
     */
    Response sendMessageToRecipientsSync(Activity activity, int timeoutSeconds, List<String> recipients, String caption, String longDescription, String linkData, Map<Platform,MessagingAction> messagingAction);

    /**
     * @hide
     * Synchronous form of the media attachment variant of sendMessageToRecipients.
     * @return the result response
     */
    Response sendMessageToRecipientsSync(Activity activity, int timeoutSeconds, List<String> recipients, String caption, String longDescription, String linkData, byte[] attachment, String attachmentMimeType, byte[] thumbnail, int thumbnailWidth, String thumbnailMimeType, ContentConverter contentConverter, String uniqueTemplateToken);

    /**
     * @hide
     * Synchronous form of the media attachment with user parameters variant of sendMessageToRecipients.
     * @return the result response
     */
    Response sendMessageToRecipientsSync(Activity activity, int timeoutSeconds, List<String> recipients, String caption, String longDescription, String linkData, byte[] image, Map<String, String> userParameters, String imageMimeType, byte[] thumbnail, int imageWidth, String thumbnailMimeType, ContentConverter messagingContentConverter, String userTemplateToken);

    /** Sends a gift to the given recipients. */
    int sendGift(Activity activity, List<String> recipients, String giftId, Callback callback);
    
    
    //
    // Inventory methods
    //
    /**
     * Get all of the current Tango User's possessions.
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int getAllPossessions(Activity activity, Callback callback);
    
    
    /**
     * @hide
     * Get all of the Tango User's possessions.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @return the possessions json string
     */
    Response getAllPossessionsSync(Activity activity, int timeoutSeconds);
    
    /**
     * Set the current Tango User's possessions to the supplied
     * possessions.  Note: this will overwrite any data that was
     * previously stored by the Tango user, and should only be sent
     * when the updates to Tango are required.
     * @param possesions - An array of possession objects
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int setPossessions(Activity activity, List<Possession> possessions, Callback callback);
    
    /**
     * @hide
     * Set the current Tango User's possessions to the supplied
     * possessions.  Note: this will overwrite any data that was
     * previously stored by the Tango user, and should only be sent
     * when the updates to Tango are required.
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * @param possesions - An array of possession objects
     * @return the possessions json string
     */
    Response setPossessionsSync(Activity activity, int timeoutSeconds, List<Possession> possessions);
       
    /**
     * Get the gift objects from the Tango app to be consumed by the game.
     */
    int getGifts(Activity activity, Callback callback);

    /**
     * Consume gift objects based off a set of giftIds.
     * @param giftIds the set of giftIds that you want to 
     * be consumed from the Tango App.
     */
    int consumeGifts(Activity activity, List<String> giftIds, Callback callback);

    /**
     * Accepts a URI for the session to act on. Its result is not returned to the caller.
     */
    void acceptURI(String url);

    /**
     * Validates a purchased item.
     * @param purchasedItem the item to validate
     * @return requestId
     */
    int validatePurchase(Activity activity, PurchasedItem purchasedItem, Callback callback);

    /**
     * @hide
     * Validates a purchased item.
     * @return the result response
     */
    Response validatePurchaseSync(Activity activity, int timeoutSeconds, PurchasedItem purchasedItem);
    
   
    //
    // Metric methods
    //
    /**
     * Set the current raw metrics for the user.
     * <p>
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * </p>
     * @param List of Metrics - Metric objects that contain items specific to the game's key stats
     * Applictions should rely on the future Received finished callback
     * to determine if the information was retrieved successfully.
     * @return requestId
     */
    int setRawMetrics(Activity activity, List<Metrics> rawMetrics, Callback callback);
    
 
 	/**
     * @hide
     * Set the current raw metrics for the user.
     * <p>
     * Applictions should rely on the return value to determine if the
     * information was retrieved successfully.
     * </p>
     * @param List of Metrics - Metric objects that contain items specific to the game's key stats
     * @return the Json encoded metrics string
     */
    Response setRawMetricsSync(Activity activity, int timeoutSeconds, List<Metrics> rawMetrics);

	
	/**
	 * Get the current Tango computed metrics.
	 * Applictions should rely on the future Received finished callback
	 * to determine if the information was retrieved successfully.
	 * @param List of Strings - Metric names that will be computed
	 * @param List of Metrics - Metric objects that override server side metrics
	 * @return requestId
	 */
    int getComputedMetrics(Activity activity, List<String> metricsNamesToDownload, List<Metrics> metricsToOverride, Callback callback);

	/**
     * @hide
	 * Get the current Tango computed metrics.
	 * Applictions should rely on the future Received finished callback
	 * to determine if the information was retrieved successfully.
	 * @param List of Strings - Metric names that will be computed
	 * @param List of Metrics - Metric objects that override server side metrics
	 * @return the Json encoded metrics string
	 */
	Response getComputedMetricsSync(Activity activity, int timeoutSeconds, List<String> metricsNamesToDownload, List<Metrics> metricsToOverride);

    //analytics method
    void logAnalyticsEvent( Map<String,String> eventData );

    /**
     * Updates the application's view of Tango session management
     * @param response The data sent in Tango, routed to the correct application specific object by abstract value type.
     */
    void postSessionUpdate(Response response);

    /**
     * Processes Tango event notifications. Do not call directly in user code, unless implementing an EventHandler.
     * @param event Tango event notifications of form defined by schema
     */
    void processEventNotification(Event event);

    /**
     * @param uri A uri that is used for launching the Tango app.
     * @return Detailed information regarding the launch including parameters.
     */
    HandleUrlResult handleUrl(String uri);
    

    /**
     * Gets Tango leaderboard information. Note this is serviced and must be called from a Session service thread.
     * @param activity The caller activity
     * @param metrics A list of leaderboard metrics to filter the results by
     * @param callback callback to be invoked when operation completes. {@link Callback} for more information.
     *			The Callback params will be the JsonObject leaderboard information. Note: "metric_1_results", "metric_2_results", ...,
     *			"metric_8_results" are always in the same metric order as the input parameter metrics.
     */
    int getLeaderboard(Activity activity, List<LeaderboardMetric> metrics, Callback callback);

    /**
     * @hide
     * Gets Tango leaderboard information. Note this is serviced and must be called from a Session service thread.
     * @param activity The caller activity
     * @param metrics A list of leaderboard metrics to filter the results by
     * @return The JsonObject. Note: "metric_1_results", "metric_2_results", ...,
     * "metric_8_results" are always in the same metric order as the input parameter metrics.
     * @see http://www.json-schema.org/ for more information regarding json schema
     *
     */    
     Response getLeaderboardSync (Activity activity, int timeoutSeconds, List <LeaderboardMetric> metrics);

}
