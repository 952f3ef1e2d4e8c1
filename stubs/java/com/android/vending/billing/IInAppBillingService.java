/*
 * Stand-in for Google Play's in-app billing service interface, API version 3 (the AIDL
 * com.android.vending.billing.IInAppBillingService that apps compile in): the calls IabHelper makes.
 * Stub is the AIDL-style Binder the service returns from onBind; asInterface turns the binder
 * handed to onServiceConnected back into the interface (in process, as Robolectric binds it).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The interface behind a binder from onServiceConnected; null for none or another interface. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) return null;
			// A binder from another process gives null here, where generated AIDL code would wrap
			// it in a proxy.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
