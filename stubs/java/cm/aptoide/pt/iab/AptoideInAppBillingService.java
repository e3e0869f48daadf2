/*
 * Stand-in for Aptoide's in-app billing AIDL interface (a billing service, not rebuilt here). It
 * holds the five methods the billing classes call; Stub.asInterface hands back the in-process
 * implementation that was bound. Nothing in the app answers it: AppActivity uses
 * BillingServicePlayStub.
 */
package cm.aptoide.pt.iab;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AptoideInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements AptoideInAppBillingService {

        private static final String DESCRIPTOR = "cm.aptoide.pt.iab.AptoideInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AptoideInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            return (AptoideInAppBillingService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
