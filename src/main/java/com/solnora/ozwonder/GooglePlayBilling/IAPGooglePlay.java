/*
 * Bridges the game's C++ layer to Google Play in-app billing through an IabHelper. The native side
 * supplies the public key, product IDs, verification URL and app ID, and receives results as JNI
 * calls queued onto the Cocos2d-x GL thread. getProductList starts helper setup, then queries
 * inventory, reports prices through iapLoaded and consumes any owned product. doBuyProduct
 * launches the purchase flow, and its result comes back once the host activity forwards
 * onActivityResult here. A successful purchase is consumed, then posted with its receipt and
 * signature to a verification server before completeTransaction is called. Failures are reported
 * through failedTransaction with a small integer code, and adPurchaseFinished handles Mobile Ads
 * purchase results separately.
 */
package com.solnora.ozwonder.GooglePlayBilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnora.ozwonder.GooglePlayBillingUtils.IabHelper;
import com.solnora.ozwonder.GooglePlayBillingUtils.IabResult;
import com.solnora.ozwonder.GooglePlayBillingUtils.Inventory;
import com.solnora.ozwonder.GooglePlayBillingUtils.Purchase;
import com.solnora.ozwonder.IAP.JavaIAP2CppJni;
import com.solnora.ozwonder.OzWonderMainActivity;
import com.solnora.ozwonder.appUtils.JavaStatsTracker2CppJni;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

import org.apache.http.Header;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class IAPGooglePlay {
    
    
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	static final String TAG = "sixwaves";
	
	/**
	 * Holds the shared instance; getInstance() returns null until one has been built, and the
	 * constructor overwrites it, so constructing directly replaces the shared one.
	 */
	public static IAPGooglePlay _instance = null;
	/**
	 * Deduplicated SKUs from the last getProductList call; the inventory query, the price report
	 * and the purchase listener's consume check all read this list.
	 */
	private ArrayList<String> _productList = new ArrayList<String>();
	
	// The helper object
	IabHelper mHelper;
	
	private Activity _activity;
	
	/**
	 * Creates the instance on the first call only; later calls return the existing one and ignore
	 * the activity passed.
	 */
	public static IAPGooglePlay getInstance(Activity activity) {
		if(_instance == null){
			_instance = new IAPGooglePlay(activity);
		}
		return _instance;
	}
	public static IAPGooglePlay getInstance() {
		return _instance;
	}
	
	/**
	 * Building the helper here does not start billing setup; that waits for getProductList.
	 */
	public IAPGooglePlay(Activity activity){

		_instance = this;
		_activity = activity;
		
		createHelper();
	}
	
	/**
	 * Asks the native side for the base64 public key on each call and builds a fresh helper bound
	 * to the stored activity.
	 */
	private void createHelper(){
		
		//Get google play public key to use for verification
		String base64EncodedPublicKey = JavaIAP2CppJni.getGooglePlayPublicKey();
		Log.d(TAG, "iap: Creating IAB helper.");
                OzWonderMainActivity.leaveBreadcrumb("android IAP Creating IAB helper.");
		mHelper = new IabHelper(_activity, base64EncodedPublicKey);
		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);
	}
	
	/**
	 * Replaces the stored product list and starts billing setup; the setup callback and the
	 * inventory listener carry the flow on from there.
	 */
	public void getProductList(ArrayList<String> productList) {
             OzWonderMainActivity.leaveBreadcrumb("android IAP getProductList");
		//Remove duplicates from list and re-add
		HashSet<String> removeDuplicate = new HashSet<String>();
		// Passing through a HashSet drops duplicate SKUs, so each product gets one price entry and
		// at most one consume call, but the resulting order follows HashSet iteration rather than
		// the caller's order.
		removeDuplicate.addAll(productList);
		_productList.clear();
		_productList.addAll(removeDuplicate);
		removeDuplicate.clear();

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "iap: Starting setup.");
                OzWonderMainActivity.leaveBreadcrumb("android IAP Starting setup.");
		
		try
		{
			// Setup completes asynchronously; a failed result, a missing helper or an
			// IllegalStateException from the inventory query is each reported to native code as
			// failedTransaction(1).
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					Log.d(TAG, "Setup finished.");
                                        OzWonderMainActivity.leaveBreadcrumb("android IAP Setup finished.");
					

					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
                                                OzWonderMainActivity.leaveBreadcrumb("android IAP Problem setting up in-app billing: " + result);
						// queueEvent runs the runnable on the Cocos2d-x GL thread, so the JNI call
						// is made there instead of on the billing callback's thread.
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								JavaIAP2CppJni.failedTransaction(1);
							}
						});
						return;
					}

					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null){
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								JavaIAP2CppJni.failedTransaction(1);
							}
						});
						return;
					}

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					Log.d(TAG, "iap: Setup successful. Querying inventory.");
                                        OzWonderMainActivity.leaveBreadcrumb("android IAP Setup successful. Querying inventory.");
					
					try
					{
						// The true flag asks for SKU details along with owned purchases; the
						// listener needs those details to build the price map.
						mHelper.queryInventoryAsync(true,_productList, mGotInventoryListener);
					}
					catch (IllegalStateException e)
					{
                                                OzWonderMainActivity.leaveBreadcrumb("android IAP IllegalStateException exception");
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								JavaIAP2CppJni.failedTransaction(1);
							}
						});
					}
				}
			});
		} catch (Exception e){
			// If startSetup itself throws, the inventory query is tried directly on the existing
			// helper with the same listener, and an IllegalStateException from that attempt is
			// reported as failedTransaction(1).
			Log.d(TAG, "iap: Querying inventory again.");
                        OzWonderMainActivity.leaveBreadcrumb("android IAP Querying inventory again.");
			try
			{
				mHelper.queryInventoryAsync(true,_productList, mGotInventoryListener);
			}
			catch (IllegalStateException ex)
			{
                                OzWonderMainActivity.leaveBreadcrumb("android IAP IllegalStateException exception");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(1);
					}
				});
			}
		}
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Builds a SKU-to-fields map for native code and consumes leftover owned purchases; it
		// ends by queuing iapLoaded or failedTransaction(1), or by starting a consume whose
		// listener reports instead.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "iap: Query inventory finished.");
                        OzWonderMainActivity.leaveBreadcrumb("android IAP Query inventory finished.");
			
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null){
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(1);
					}
				});
				return;
			}
			
			// Is it a failure?
			if (result.isFailure()) {
                                 OzWonderMainActivity.leaveBreadcrumb("android IAP Failed to query inventory: " + result);

				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(1);
					}
				});
				
				return;
			}
			
			Log.d(TAG, "iap: Query inventory was successful.");
                        OzWonderMainActivity.leaveBreadcrumb("android IAP Query inventory was successful.");
			// A LinkedHashMap keeps entries in _productList order when the map is handed to native
			// code.
			final LinkedHashMap<String, LinkedHashMap<String, String> > pList = new LinkedHashMap<>();
			
			/*
			 * Check for items we own. Notice that for each purchase, we check
			 * the developer payload to see if it's correct! See
			 * verifyDeveloperPayload().
			 */
			for (int i = 0; i < _productList.size(); i++)
			{
				// An exception for one SKU is logged and skipped, leaving that SKU out of pList;
				// for example, three products with one throwing give a pList of size 2, and the
				// size check below then queues failedTransaction(1) instead of iapLoaded.
				try{
					LinkedHashMap<String, String> priceMap =  new LinkedHashMap<>();
					priceMap.put("price", inventory.getSkuDetails(_productList.get(i)).getPrice());
					// formattedPrice carries the same getPrice() string as price.
					priceMap.put("formattedPrice", inventory.getSkuDetails(_productList.get(i)).getPrice());
					priceMap.put("productIdentifier", _productList.get(i));
					priceMap.put("currencyCode", "");
					priceMap.put("currencySymbol", "");
					priceMap.put("countryCode", "");
					
					//put in price map
					pList.put(_productList.get(i), priceMap);
					
					// Do we have the gas?
					Purchase gasPurchase = inventory.getPurchase(_productList.get(i));
					
					// An owned purchase is consumed only if verifyDeveloperPayload accepts it.
					if ((gasPurchase != null) && verifyDeveloperPayload(gasPurchase)) {
						Log.d(TAG, "iap: We have gas. Consuming it.");
                                                OzWonderMainActivity.leaveBreadcrumb("android IAP We have gas. Consuming it.");
						mHelper.consumeAsync(inventory.getPurchase(_productList.get(i)), mConsumeFinishedListener);
						// Returning after the first consume starts means later SKUs are not
						// examined, and neither iapLoaded nor failedTransaction is queued from
						// this pass.
						return;
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "iap: exception:" + e.toString());
                                        OzWonderMainActivity.leaveBreadcrumb("android IAP exception:" + e.toString());
				}
			}

			// Equal sizes mean every SKU produced an entry without an exception.
			if (pList.size() == _productList.size())
			{
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.iapLoaded(pList);
					}
				});
			}
			else {
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(1);
					}
				});
			}
			
			Log.d(TAG, "iap: Initial inventory query finished; enabling main UI.");
                        OzWonderMainActivity.leaveBreadcrumb("android IAP Initial inventory query finished; enabling main UI.");
		}
	};
	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Runs after the helper consumes a purchase, whether it was a leftover from inventory or a
		// fresh purchase; consumption happens before server verification, so a verification
		// failure is reported after the item is already consumed.
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			Log.d(TAG, "iap: Consumption start. Purchase: " + purchase + ", result: " + result);
				
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null) {
				Log.d(TAG, "iap: mHelper null");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(3);
					}
				});
				return;
			}
			Log.d(TAG, "iap: Consumption before result");
			if (result.isSuccess()) {
				Log.d(TAG, "iap: Consumption successful. Provisioning.");
		        // The completed-transaction stat is recorded here, before the server check and
		        // whatever its outcome, on the callback's thread rather than the GL thread.
		        JavaStatsTracker2CppJni.trackTxnComplete(purchase.getSku());

		        //Verify purchase at server, and then finish the transaction
		        String url =  JavaIAP2CppJni.getGooglePlayVerificationURL();

			    // The purchase's original JSON and its signature are posted as form parameters,
			    // together with the app ID, to the URL supplied by native code.
			    AsyncHttpClient client = new AsyncHttpClient();
			    RequestParams params = new RequestParams();
			    params.put("appid", JavaIAP2CppJni.getGooglePlayAppID());
			    params.put("receipt", purchase.getOriginalJson()); // jsonReceiptData
			    params.put("signature", purchase.getSignature()); // signature
			    
			    client.post(url, params, new AsyncHttpResponseHandler() {
			        @Override
			        public void onSuccess(String response) {
			        	Log.d(TAG, "iap: onSuccess : " + response);
			        	//If validation succeeds, then finish consumption flow and deliver the product
			        	try {
			        	    JSONObject jObject = new JSONObject(response);
			        	    // Only a JSON body whose status field equals 1 completes the
			        	    // transaction; any other value gives failedTransaction(3), and a body
			        	    // that is not JSON or lacks status throws into the catch below with
			        	    // the same code.
			        	    int aJsonInteger = jObject.getInt("status");
			        	    if (aJsonInteger == 1)
			        	    {
            			        Log.d(TAG, "iap: Consumption complete");
            			        
            	    			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            	    				@Override
            	    				public void run() {
            	    					JavaIAP2CppJni.completeTransaction(purchase.getSku());
            	    				}
            	    			});
			        	    }
			        	    else
			        	    {
            			        Log.d(TAG, "iap: Consumption failed 1");
            					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            						@Override
            						public void run() {
            							JavaIAP2CppJni.failedTransaction(3);
            						}
            					});
			        	    }
			        	} catch(Exception ept) {
	        			        Log.d(TAG, "iap: Consumption failed 2 :" + ept.toString());
	        					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
	        						@Override
	        						public void run() {
	        							JavaIAP2CppJni.failedTransaction(3);
	        						}
	        					});
			        	} 
			        }
			        
			        // An HTTP or network failure also maps to failedTransaction(3), so every
			        // consume or verification failure in this listener reaches native code with
			        // the same code.
			        @Override
			        public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                      Throwable arg3) 
			        {
			        	Log.d(TAG, "iap: Consumption failed 4");
				        
						Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
							@Override
							public void run() {
								JavaIAP2CppJni.failedTransaction(3);
							}
						});
			        }
			    });
			}
			else {
                            Log.d(TAG, "iap: Consumption failed 3");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(3);
					}
				});
			}
			Log.d(TAG, "iap: End consumption flow.");
		}
	};
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			// if we were disposed of in the meantime, quit.
			if (mHelper == null){
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(1);
					}
				});
				return;
			}
			
			// Maps the helper's response code to a native failure code: 1 and -1005 give 2, 3
			// gives 3, and 6 or any other code gives 1.
			if (result.isFailure()) {

				if (result.getResponse() == 1)
				{
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							JavaIAP2CppJni.failedTransaction(2);
						}
					});
				}
				else if (result.getResponse() == 6)
				{
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							JavaIAP2CppJni.failedTransaction(1);
						}
					});
				}
				else if (result.getResponse() == 3)
				{
					Log.d(TAG, "iap: billing response unavailable");
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							JavaIAP2CppJni.failedTransaction(3);
						}
					});
				}
				else if (result.getResponse() == -1005)
                                {
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							JavaIAP2CppJni.failedTransaction(2);
						}
					});
				}
				else{
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
						@Override
						public void run() {
							JavaIAP2CppJni.failedTransaction(1);
						}
					});
				}
				return;
			} 
			else if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "iap: Error purchasing. Authenticity verification failed.");
                OzWonderMainActivity.leaveBreadcrumb("android IAP Error purchasing. Authenticity verification failed.");
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
						JavaIAP2CppJni.failedTransaction(4);
					}
				});
				return;
			}
			
            Log.d(TAG, "iap: Purchase successful. prepare verification");
            OzWonderMainActivity.leaveBreadcrumb("android IAP Purchase successful. prepare verification");
				
			// The purchase is consumed only when its SKU is in the current product list; a SKU
			// outside the list starts no consume and sends nothing to native code, and
			// deduplication keeps it to one consume.
			for (int i = 0; i < _productList.size(); i++)
			{
				if ( purchase.getSku().equals(_productList.get(i)))
				{
					Log.d(TAG, "iap: Purchase is gas. Starting gas consumption.");
					OzWonderMainActivity.leaveBreadcrumb("android IAP Purchase is gas. Starting gas consumption.");
					// We have finish the purchase flow, now we need to consume this in IAP to enable further purchases
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			}

		}
	};
	
	/**
	 * Handles a purchase result from the Mobile Ads in-app purchase API without using mHelper, so
	 * it does not depend on billing setup having run.
	 */
	public void adPurchaseFinished(InAppPurchaseResult result) {
		int resultCode = result.getResultCode();
		Log.i("Iap-Ad", "result code: " + resultCode);
		
	    final String sku = result.getProductId();
	    if (resultCode == Activity.RESULT_OK) { // result code -1
	        Log.i("Iap-Ad", "purchased product id: " + sku);
	        // RESPONSE_CODE defaults to 0 when the extra is absent, which the check below treats
	        // as success.
	        int responseCode = result.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
	        String purchaseData = result.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA");

	        Log.i("Iap-Ad", "response code: " + responseCode);
	        Log.i("Iap-Ad", "purchase data: " + purchaseData);
	        
	        // finishPurchase is called before the response code is checked; with RESULT_OK but a
	        // nonzero response code, nothing is queued to native code.
	        result.finishPurchase();
	        if (responseCode == 0) {
	        	Log.i("Iap-Ad", "custom process" + sku);
				Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					 @Override
					 public void run() { 
						  Log.d("Iap-Ad", "iap: Transaction complete");
						  JavaIAP2CppJni.AdIAPcompleteTransaction(sku);
					}
				});
	        } 
	    } 
	    else {
	        Log.w("Iap-Ad", "Failed to purchase product: " + sku);
	        //in-app purchase failed or was canceled by the user
			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
					JavaIAP2CppJni.failedTransaction(1);
				}
			});
	    }
	}
	
	/**
	 * Launching the purchase flow starts another activity, so the call is posted to the UI thread;
	 * the outcome comes back through onActivityResult and then mPurchaseFinishedListener.
	 */
	public void doBuyProduct(final String sku)
	{
		Log.d(TAG, "iap: Buy gas button clicked.");
                OzWonderMainActivity.leaveBreadcrumb("android IAP Buy gas button clicked.");
		
		// start the purchase flow (which will return the item once it is purchased)
		Log.d(TAG, "iap: Launching purchase flow for gas.");
                OzWonderMainActivity.leaveBreadcrumb("android IAP Launching purchase flow for gas.");
		
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// RC_REQUEST is the request code that identifies this flow's result when
				// handleActivityResult receives it.
				mHelper.launchPurchaseFlow(_activity, sku, RC_REQUEST,
						mPurchaseFinishedListener, "");
			}
		});
	}
	
	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		// Any non-null payload passes; its content is not compared with anything.
		String payload = p.getDeveloperPayload();
		
		return payload != null;
	}
	
	/**
	 * Builds a dialog with a single OK button that only dismisses it; show() must run on the UI
	 * thread.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		bld.create().show();
	}
	
	/**
	 * Passes an activity result on to the IAB helper.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Without a helper the activity result is dropped silently.
                if (mHelper == null){
                    return;
                }

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // The return value of handleActivityResult only decides which breadcrumb is
                    // logged; nothing else depends on it.
                    Log.d(TAG, "IAP onActivityResult no handled.");
                    OzWonderMainActivity.leaveBreadcrumb("android IAP onActivityResult no handled.");
		} else {
                    Log.d(TAG, "IAP onActivityResult handled by IABUtil.");
                    OzWonderMainActivity.leaveBreadcrumb("android IAP onActivityResult handled by IABUtil.");
		}
	}
	
}
