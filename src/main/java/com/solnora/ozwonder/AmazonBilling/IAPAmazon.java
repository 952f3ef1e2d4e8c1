/*
 * Connects the game to the Amazon in-app purchasing service. The constructor creates a
 * SampleIapManager and registers a SamplePurchasingListener with PurchasingService, so every
 * asynchronous response reaches that manager. onResume and onPause switch the manager on and off,
 * and onResume also requests user data and purchase updates. getProductList(list) removes
 * duplicate SKUs and then requests product data, while doBuyProduct starts a purchase.
 * adPurchaseFinished handles a separate ad-based purchase result and sends the outcome to native
 * code on the GL thread through JavaIAP2CppJni.
 */
package com.solnora.ozwonder.AmazonBilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.RequestId;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.solnora.ozwonder.GooglePlayBillingUtils.IabHelper;
import com.solnora.ozwonder.IAP.JavaIAP2CppJni;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class IAPAmazon {
	/**
	 * The constructor sets this field, so the most recently built object is the shared one, and
	 * getInstance() with no argument returns null until one exists.
	 */
	public static IAPAmazon _instance = null;
	static final int RC_REQUEST = 10001;
    static final String TAG = "AmazonIAP";
    IabHelper mHelper;
	
    private Activity _activity;
    private SampleIapManager sampleIapManager;
    
    public boolean 	isPurchasing = false;
    
    public IAPAmazon(final Activity inActivity) {
        // Assigning here means that a direct new IAPAmazon(...) also replaces the shared instance,
        // not only getInstance(activity).
        _instance = this;
        
        _activity = inActivity;
        //The SampleIapManager is initialized and activated. To init the sampleIapManager, the main activity and this object is sent
        sampleIapManager = new SampleIapManager(_activity, this);
        sampleIapManager.activate();
        
        //The Purchasing Listener is created
        SamplePurchasingListener purchasingListener = new SamplePurchasingListener(sampleIapManager);
        Log.d(TAG, "onCreate: registering PurchasingListener");
        
        PurchasingService.registerListener(inActivity.getApplicationContext(), purchasingListener);
        Log.d(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }
    
    public static IAPAmazon getInstance(Activity activity){
    	if (_instance == null) {
    		_instance = new IAPAmazon(activity);
    	} 
    	return _instance;
    }
    
    public static IAPAmazon getInstance(){
    	return _instance;
    }
    
    public void onResume() {
        //As soon as the application is resumed, the sampleIapManager is activated
        sampleIapManager.activate();
        
        // When the activity is resumed, update the user data
        // since it's possible that a different account has
        // been logged in since the last resume.
        Log.d(TAG, "onResume: call getUserData");
        PurchasingService.getUserData();
        
        //get purchase updates
        Log.d(TAG, "onResume: getPurchaseUpdates");
        // Passing false asks only for receipts since the last sync, and the listener repeats the
        // call while hasMore() is true.
        PurchasingService.getPurchaseUpdates(false);
    }
    
    public void onPause() {
    	sampleIapManager.deactivate();
    }

    /**
     * Holds the deduplicated SKUs in HashSet iteration order, not in the caller's order.
     */
    private ArrayList<String>		_productList = new ArrayList<String>();
   
    public void getProductList(ArrayList<String> productlist) {

    	// For example, input ["a","b","a"] leaves _productList with two entries, "a" and "b".
    	HashSet<String> 		removeDuplicate = new HashSet<String> ();
    	removeDuplicate.addAll(productlist);
    	_productList.clear();
    	_productList.addAll(removeDuplicate);
    	removeDuplicate.clear();
        
        Log.d(TAG, "Starting setup.");
        // The LinkedHashSet keeps the order of _productList when it is passed to getProductData.
        LinkedHashSet<String> SKUS = new LinkedHashSet<String>() ;
        for (int i=0; i < _productList.size(); i++) {
        	SKUS.add(_productList.get(i));
        }
        
        //get the the item data
        Log.d(TAG, "onStart: call getProductData for skus: " + SKUS);
        // The results arrive later through the listener, which calls either onItemResponseSuccess
        // or onItemDataResponseFailed on the manager.
        PurchasingService.getProductData(SKUS);
    }
    
    
	
	public void adPurchaseFinished(InAppPurchaseResult result) {
		int 	resultCode = result.getResultCode();
        Log.i("Iap-Ad", "result code: " + resultCode);
        final String sku = result.getProductId();
        // -1 is Activity.RESULT_OK
        if (resultCode == -1) {
            Log.i("Iap-Ad", "purchased product id: " + sku);
            // The default of 0 means that a missing RESPONSE_CODE extra is treated as success by
            // the check below.
            int responseCode = result.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = result.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA"); 
            Log.i("Iap-Ad", "response code: " + responseCode);
            Log.i("Iap-Ad", "purchase data: " + purchaseData);
            result.finishPurchase();
            
            //do custom purchase processing after the finish call
            if (responseCode == 0) {
                Log.i("Iap-Ad", "custom process" + sku);   
                
                // queueEvent runs the JNI call on the GL thread instead of the caller's thread, so
                // sku has to be final to be captured.
                Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
					@Override
					public void run() {
			            Log.d("Iap-Ad", "iap: Transaction complete");
			    		JavaIAP2CppJni.AdIAPcompleteTransaction(sku);
					}}); 		    
            }
        } else {
        	// handle error
            Log.w("Iap-Ad", "Failed to purchase product: " + sku);
            
            // Any result code other than -1 reports failure code 1 to native code.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
				@Override
				public void run() {
		    		JavaIAP2CppJni.failedTransaction(1);
				}}); 		    
       }
	}
	
    public void doBuyProduct(String productid) {
		// The flag is set before the request is sent, and this class never clears it.
		isPurchasing = true;
    	// The call returns a request id at once, and the outcome arrives later in the listener's
    	// onPurchaseResponse.
    	RequestId requestId =  PurchasingService.purchase(productid);
        Log.d(TAG, "onBuyOrangeClick: requestId (" + requestId + "), :sku:" + productid);
        
    }

    // Shows a simple message dialog with an OK button.
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(_activity);
        bld.setMessage(message);
        // A null listener means the OK button only dismisses the dialog.
        bld.setNeutralButton("OK", null);

        bld.create().show();
    }

	public ArrayList<String> getProductList() {
		// Returns the live list rather than a copy, and the next getProductList(list) call clears
		// and refills it.
		return _productList;
	}
}
