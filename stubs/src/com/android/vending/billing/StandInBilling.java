// Stand-in for the app store's billing service (stubs/, see README). It answers unpaid: nothing
// is owned and every buy is refused as billing unavailable. Only a test's own call to
// setOwnedForTest makes it report an owned item.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class StandInBilling extends IInAppBillingService.Stub {

    static final StandInBilling INSTANCE = new StandInBilling();

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final ArrayList<String> owned = new ArrayList<>();

    public static void setOwnedForTest(String sku) {
        INSTANCE.owned.clear();
        if (sku != null) {
            INSTANCE.owned.add(sku);
        }
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                // Each requested sku gets the fixed price 1.99 USD, and no store is asked.
                details.add("{\"productId\":\"" + sku + "\",\"price\":\"1.99 USD\"}");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (String sku : owned) {
            // Purchase data holds only productId and packageName, and no signature list is
            // returned, unlike the real service.
            data.add("{\"productId\":\"" + sku + "\",\"packageName\":\"" + packageName + "\"}");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        return result;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
