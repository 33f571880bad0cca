/*
 * Sells and restores a premium unlock through the Play Store in-app billing service, and keeps the
 * result in a local premium flag in Prefs. The constructor binds to the service asynchronously,
 * and the connection callbacks fill or clear billingService, so a call made before the bind
 * completes finds no service. A purchase starts in startPurchase and runs on a background task
 * that fetches a buy intent and launches it on the activity with request code 1001; the host must
 * pass that activity result to handlePurchaseResult, which checks it, sets the flag and notifies
 * the PremiumListener. restorePurchases instead reads the owned items from the store, sets the
 * flag to 1 or 0 and caches the regular product's price.
 */
package com.beldario.appid719.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid719.R;
import com.beldario.appid719.helper.FlurryUtil;
import com.beldario.appid719.helper.LogUtils;
import com.beldario.appid719.helper.Prefs;
import com.beldario.appid719.helper.Settings;
import com.beldario.appid719.listeners.PremiumListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

    /**
     * Set only by the connection callbacks below: null until the bind completes and again after a
     * disconnect, and restore and price lookup do nothing while it is null.
     */
    private IInAppBillingService billingService;
    /**
     * Cast to Activity to finish it and to start the purchase flow, so it must be an Activity
     * whenever those paths run.
     */
    private Context context;
    private PremiumListener listener;

    /**
     * Owning or buying either this ID or the sale ID counts as premium; the sale ID is requested
     * only when startPurchase gets isSale true.
     */
    private String productId = "offline_map_access719";
    private String saleProductId = "offline_map_access_sale";
    private boolean finishOnDismiss = false; // finish the activity when the "already premium" or error dialog is confirmed

    /**
     * Returns before the service is connected, so billing calls made right after construction see
     * a null service.
     */
    public BillingHelper(Context context, boolean finishOnDismiss) {
        this.context = context;
        this.finishOnDismiss = finishOnDismiss;
        final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the service intent explicit, which bindService requires on
        // Android 5.0 and later.
        serviceIntent.setPackage("com.android.vending");
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setListener(PremiumListener listener) {
        this.listener = listener;
    }

    public void unbind() {
        // Releases the binding made in the constructor, using the same connection object.
        context.unbindService(serviceConnection);
    }

    public void startPurchase(boolean isSale, int accessCode) {
        // Decided from the locally stored flag only, so a stale flag shows the dialog without
        // asking the store.
        if (Prefs.isPremium()) {
            showAlreadyPremiumDialog();
        } else {
            launchBuyIntent(isSale, accessCode);
        }
    }

    private void showAlreadyPremiumDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.you_already_premium));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnDismiss)
                    ((Activity) context).finish();
            }
        });
        builder.show();
    }

    /**
     * Queries the store, and the first owned item matching either product ID sets premium to 1,
     * notifies the listener and closes the given dialog if it is showing. If no owned item
     * matches, the flag becomes 0. A non-zero response code or a null service leaves the flag
     * unchanged.
     */
    public void restorePurchases(final AlertDialog paymentDialog) {
        try {
            if (billingService != null) {
                // Runs the price query first, on the same thread and with the same service.
                loadPrice();
                // API version 3, item type "inapp", and a null continuation token, which asks for
                // the list from its start.
                final Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
                // 0 is the billing API's OK code.
                if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                    final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    final ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    if (purchaseDataList == null) {
                        Toast.makeText(context, "purchaseDataList is null", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (ownedSkus == null) {
                        Toast.makeText(context, "ownedSkus is null", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Example: owned items ["offline_map_access_sale"] match the sale ID at index
                    // 0, so premium is set to 1 and the method returns before the line that clears
                    // it.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        if (ownedSkus.get(i) != null && (ownedSkus.get(i).equals(productId) || ownedSkus.get(i).equals(saleProductId))) {
                            Prefs.setPremium(1);
                            Log.d("BillingHelper", "User is premium");
                            if (listener != null) {
                                listener.refreshAds();
                                listener.reloadMarkers();
                            }
                            if (paymentDialog != null && paymentDialog.isShowing())
                                paymentDialog.dismiss();
                            // finish restore success
                            return;
                        }
                    }
                    // Reached only on a successful query with no matching item, so the flag
                    // follows what the store reports.
                    Prefs.setPremium(0);
                }
            }
        } catch (RemoteException e) {
            // A failed binder call shows a toast and leaves the premium flag as it was.
            Toast.makeText(context, "Billing RemoteException", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the store for the details of the regular product only, so the sale price is never
     * fetched. Each returned JSON entry with that productId has its "price" string saved to Prefs.
     */
    private void loadPrice() {
        if (billingService != null) {
            final ArrayList<String> productIdListAvailable = new ArrayList<String>();
            productIdListAvailable.add(productId);

            final Bundle queryProductDetails = new Bundle();
            queryProductDetails.putStringArrayList("ITEM_ID_LIST", productIdListAvailable);

            try {

                final Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(), "inapp", queryProductDetails);

                LogUtils.debug("BillingHelper", "bundle: " + String.valueOf(skuDetails));

                if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                    final ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    if (responseList != null) {
                        for (String thisResponse : responseList) {
                            try {
                                final JSONObject object = new JSONObject(thisResponse);

                                final String sku = object.getString("productId");
                                final String price = object.getString("price");

                                LogUtils.debug("BillingHelper", "object: " + String.valueOf(object));

                                if (sku.equals(productId))
                                    Prefs.savePrice(price);
                            } catch (Exception e) {
                                LogUtils.debug("BillingHelper", "Exception: " + e.getMessage());
                                // A malformed entry saves an empty price, which replaces any price
                                // an earlier entry in the same list had saved.
                                Prefs.savePrice("");
                            }
                        }
                    }

                }

            } catch (RemoteException e) {
                Prefs.savePrice("");
            }
        }
    }

    /**
     * Waits 1000 ms so the bind started in the constructor has time to connect; if it still has
     * not, restorePurchases finds a null service and does nothing. The Handler uses the calling
     * thread's Looper, so this must be called on a thread that has one.
     */
    public void restorePurchasesDelayed() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                restorePurchases(null);
            }
        }, 1000);
    }

    /**
     * Public so the same instance can be handed to bindService and unbindService.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * True only for RESULT_OK with non-null data whose INAPP_PURCHASE_DATA JSON has a productId
     * equal to either product ID. Missing data, a missing productId or malformed JSON all give
     * false.
     */
    private boolean isPurchaseValid(int resultCode, Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (purchaseData != null) {
                LogUtils.debug("BillingHelper", "purchaseData: " + purchaseData);
                JSONObject jo;
                try {
                    jo = new JSONObject(purchaseData);
                    String productPurchaseId = jo.getString("productId");
                    if (productPurchaseId != null) {
                        return productPurchaseId.equals(productId) || productPurchaseId.equals(saleProductId);
                    }
                } catch (JSONException e) {
                    LogUtils.debug("BillingHelper", "JSONException: " + e.getLocalizedMessage());
                }
            }
        }
        return false;
    }

    /**
     * Expected to receive the activity result for request code 1001. On a valid purchase it sets
     * premium, then calls the listener in order: close offer, refresh ads, reload markers, refresh
     * menu, onStart, and shows a thank-you dialog that cannot be cancelled. Any other result shows
     * the billing error dialog, including a user who cancels, since that gives a result code other
     * than RESULT_OK.
     */
    public void handlePurchaseResult(int resultCode, Intent data) {
        if (isPurchaseValid(resultCode, data)) {
            Prefs.setPremium(1);
            if (listener != null) {
                listener.closeProOffer();
                listener.refreshAds();
                listener.reloadMarkers();
                listener.refreshOptionsMenu();
                listener.onStart();
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.full_version_thanks));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setCancelable(false);
            builder.show();

        } else {
            showBillingError("data is not valid");
        }
    }

    /**
     * Logs a Flurry event whose single argument uses the error text as the key and the app ID as
     * the value, then shows a dialog that cannot be cancelled; OK finishes the activity only when
     * finishOnDismiss is set.
     */
    private void showBillingError(String errorText) {
        final Map<String, String> flurryArgs = new HashMap<String, String>();
        flurryArgs.put(errorText, new Settings().getAppId(context));
        FlurryUtil.logEvent("billing error", flurryArgs);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Billing error: " + errorText);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnDismiss)
                    ((Activity) context).finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Runs the blocking getBuyIntent binder call off the main thread and maps its outcome to one
     * of three codes for onPostExecute.
     */
    private void launchBuyIntent(final boolean isSale, final int accessCode) {
        new AsyncTask<Void, Void, Integer>() {

            // Result codes local to this task, compared in onPostExecute.
            private int RESULT_FAILED = 0;
            private int RESULT_STARTED = 1;
            private int RESULT_OWNED = 2;

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // get BuyIntent, pass it to activityStartIntentSenderForResult
                    String id = productId;
                    if (isSale)
                        id = saleProductId;
                    Bundle buyIntentBundle;
                    // Billing API version 3; the last argument is the developer payload string
                    // passed to the store with the purchase.
                    buyIntentBundle = billingService.getBuyIntent(3, context.getPackageName(), id, "inapp",
                            "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    final int respCode = buyIntentBundle.getInt("RESPONSE_CODE");
                    // 0 means OK and the purchase screen is launched; 7 is the billing API's
                    // already-owned code, which shows the already-premium dialog; any other code
                    // is a failure.
                    if (respCode == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                                Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                        return RESULT_STARTED;
                    } else {
                        if (respCode == 7)
                            return RESULT_OWNED;
                        else
                            return RESULT_FAILED;
                    }
                } catch (RemoteException e) {
                    Log.d("BillingHelper", "RemoteException");
                    return RESULT_FAILED;
                } catch (IntentSender.SendIntentException e) {
                    Log.d("BillingHelper", "SendIntentException");
                    return RESULT_FAILED;
                } catch (Exception e) {
                    return RESULT_FAILED;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result == RESULT_STARTED) {
                    Log.d("BillingHelper", "Billing is success");
                } else {
                    if (result == RESULT_FAILED)
                        showBillingError("Invalid buy");
                    else
                        showAlreadyPremiumDialog();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
    }
}
