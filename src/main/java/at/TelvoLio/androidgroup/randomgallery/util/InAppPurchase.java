/*
 * Manages a one-time premium upgrade bought through the Google Play Billing Library and keeps the
 * result as a boolean in shared preferences. connectBillingClient must run first: it builds the
 * client with this object as the purchase listener, and once setup reports OK, querySkuDetails
 * fetches details for the single product and notifies the registered callbacks. initiatePurchase
 * launches the billing flow with those details. Results arrive in onPurchasesUpdated, where
 * handlePurchase stores the premium flag and acknowledges new purchases, and the acknowledgement
 * response recreates the activity. applyDarkMode is a separate static helper that applies the
 * night-mode setting.
 */
package at.TelvoLio.androidgroup.randomgallery.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import at.TelvoLio.androidgroup.randomgallery.view.BottomAppBar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class InAppPurchase implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private static final String TAG = InAppPurchase.class.getName();
    /**
     * Used both as the product id sent to the billing service and as the shared-preferences key of
     * the premium flag.
     */
    private static final String PRODUCT_ID_PREMIUM_UPGRADE = "premium_upgrade";

    /**
     * Null until connectBillingClient runs; the query and purchase methods check both it and
     * isReady before use.
     */
    private BillingClient billingClient;
    /**
     * Set only when a query response contains the premium product; initiatePurchase hands it to
     * the billing flow.
     */
    private SkuDetails skuDetails;

    /**
     * Notified each time the premium product's details arrive; a callback added after that
     * response is not called for it.
     */
    private final ArrayList<inAppPurchaseInitializedCallback> callbacks = new ArrayList<>();
    /**
     * Activity used for the already-owned dialog and for recreation after acknowledgement; set by
     * connectBillingClient and initiatePurchase, cleared by shutdown.
     */
    private Context cx;

    /**
     * Method to retrieve SKU details at billing client connection
     */
    private void querySkuDetails() {
        if (billingClient != null && billingClient.isReady()) {
            List<String> skuList = new ArrayList<>();
            skuList.add(PRODUCT_ID_PREMIUM_UPGRADE);

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

            // The response arrives asynchronously and only an entry whose sku equals the premium
            // id is kept, so an empty or null list leaves skuDetails unchanged and notifies
            // nobody.
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    Log.d(TAG, "onSkuDetailsResponse: " + billingResult.getResponseCode());
                    // Process the result.
                    if (skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.d(TAG, "onSkuDetailsResponse: " + skuDetails.getOriginalJson());
                            String sku = skuDetails.getSku();

                            if (sku.equals(PRODUCT_ID_PREMIUM_UPGRADE)) {
                                InAppPurchase.this.skuDetails = skuDetails;

                                for (inAppPurchaseInitializedCallback callback : callbacks) {
                                    callback.inAppPurchaseSetupFinished();
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Log.d(TAG, "querySkuDetails: billingClient not ready");
        }
    }

    /**
     * Method called to intiate purchase of premium version
     */
    public void initiatePurchase(Activity cx) {
        // Only logs when the client is not connected, so calling this before setup finishes has no
        // effect.
        if (billingClient != null && billingClient.isReady()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            // The activity is remembered so that the acknowledgement response, which arrives
            // later, can recreate it.
            this.cx = cx;
            billingClient.launchBillingFlow(cx, billingFlowParams);
        } else {
            Log.d(TAG, "initiatePurchase: billingClient not ready");
        }
    }

    /**
     * Method used to connect BillingClient at app startup
     *
     * @param cx activity context
     */
    public void connectBillingClient(Activity cx) {
        this.cx = cx;
        // enablePendingPurchases lets purchases that are not yet paid be reported; handlePurchase
        // acts only on the PURCHASED state.
        billingClient = BillingClient.newBuilder(cx)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode());
                // The product query starts only after a successful setup; any other code leaves
                // the instance without details.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /*
    -------------------------- Purchase stuff
     */

    /**
     * Dialog indicating user has bought premium previously
     */
    private void showAlreadyOwnedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
        builder.setMessage("Purchase restored: Already bought premium version previously")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    /**
     * Finished purchases are handled here
     *
     * @param billingResult The response code indicating response success or error and the reason for it
     * @param purchases     Contains the order details
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode());

        // Upgrade if already bought PRODUCT_ID_PREMIUM_UPGRADE
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||
                billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED goes through handlePurchase as well as the restore branch below,
            // so the flag may be written twice, both times with true.
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }

        // entitlement restored
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // A restore sets the flag even when purchases is null, then shows the already-owned
            // dialog on cx.
            setPremiumVersion(true);
            showAlreadyOwnedDialog();
        }
    }

    /**
     * Method to query if unlockPremiumVersion was done
     *
     * @return status of premium version - false -> locked; true -> unlocked
     */
    public static boolean isPremiumUnlocked(Context cx) {
        // Reads the same file and key that setPremiumVersion writes; the result is false until a
        // purchase or restore stores true.
        SharedPreferences prefs = cx.getSharedPreferences("GLOBAL_SHARED_PREF_FILE", Activity.MODE_PRIVATE);
        return prefs.getBoolean(PRODUCT_ID_PREMIUM_UPGRADE, false);
    }

    /**
     * Method to apply saved settings for color theming -> use right before FIRST setContentView()
     *
     * @return The applied night mode which can be used for later comparison
     */
    public static int applyDarkMode() {
        // night mode active
        int newNightMode = UserSettings.INSTANCE.getDarkmode_enabled().getValue() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        // no re-apply if setting didn't change
        if (newNightMode != AppCompatDelegate.getDefaultNightMode()) {
            // setting the night mode will takes care of re-creating the activity
            AppCompatDelegate.setDefaultNightMode(newNightMode);
        }

        return newNightMode;
    }

    /**
     * Method to save the given premium status in shared preferences
     */
    public static void setPremiumVersion(boolean isUnlocked) {
        Log.d(TAG, "unlockPremiumVersion: Upgraded to premium");

        // save new unlocked status
        SharedPreferences prefs = GlobalState.Companion.getAppContext().getSharedPreferences("GLOBAL_SHARED_PREF_FILE", Activity.MODE_PRIVATE);
        // The preferences come from the application context in GlobalState rather than from cx, so
        // this still works after shutdown has cleared cx.
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(PRODUCT_ID_PREMIUM_UPGRADE, isUnlocked);
        // apply writes to disk asynchronously, but a later isPremiumUnlocked in the same process
        // already sees the new value in memory.
        prefEditor.apply();

        // set clean restart flag
        BottomAppBar.setCleanRestartFlag();
    }

    /**
     * Method to complete a purchased purchase
     *
     * @param purchase containing purchase details essential for competing the purchase like purchase token
     */
    private void handlePurchase(Purchase purchase) {
        Log.d(TAG, "handlePurchase: " + purchase.getOriginalJson());
        // Pending and other states are ignored, so premium is granted only for a completed
        // payment.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            setPremiumVersion(true);

            // Acknowledgement is sent at most once per purchase; an already acknowledged purchase,
            // such as a restored one, skips it and so triggers no activity recreation.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
    }

    /**
     * Relaunches activity after acknowledgement response
     *
     * @param billingResult response indicating the status of the acknowledgement transaction
     */
    @Override
    public void onAcknowledgePurchaseResponse(final BillingResult billingResult) {
        Log.d(TAG, "onAcknowledgePurchaseResponse: " + billingResult.getResponseCode());
        // cx is null after shutdown, in which case the response is only logged.
        if (cx != null && cx instanceof Activity) {
            // Recreate Activity to apply upgrade actions
            ((Activity) cx).recreate();
        }
    }

    /**
     * Method to be called when app is closed -> clear references
     */
    public void shutdown() {
        // The activity reference is dropped before the connection ends, so a late acknowledgement
        // response does not recreate a closed activity.
        cx = null;
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public void addInitializationFinishedCallback(inAppPurchaseInitializedCallback callback) {
        callbacks.add(callback);
    }

    public abstract static class inAppPurchaseInitializedCallback {
        public abstract void inAppPurchaseSetupFinished();
    }
}
