// Stand-in for OpenIAB's billing helper, which is not served. It answers unpaid: setup succeeds only
// when a store named in the keys map installed the app, the inventory owns nothing and every purchase
// flow fails.
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.Map;

public class OpenIabHelper {
    private static final String TAG = "OpenIAB";
    private final Context context;
    private final Map<String, String> storeKeys;
    private String appstoreName;
    private int requestCode = -1;

    public OpenIabHelper(Context context, Map<String, String> storeKeys) {
        this.context = context;
        this.storeKeys = storeKeys;
    }

    public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        String store = "com.android.vending".equals(installer) ? "com.google.play" : installer;
        Log.d(TAG, "installed by " + installer);
        if (store != null && storeKeys.containsKey(store)) {
            appstoreName = store;
        }
        listener.onIabSetupFinished(new IabResult(appstoreName != null ? 0 : 3));
    }

    public String getConnectedAppstoreName() {
        return appstoreName;
    }

    public void queryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
        // Answers at once on the calling thread with an empty inventory, where OpenIAB queries the
        // store in the background and answers later.
        listener.onQueryInventoryFinished(new IabResult(0), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
        this.requestCode = requestCode;
        Log.d(TAG, "purchase " + sku + ": not paid");
        // Fails at once without opening any purchase screen, whereas OpenIAB starts the store's
        // purchase activity.
        listener.onIabPurchaseFinished(new IabResult(1), null);
    }

    public void consumeAsync(Purchase purchase, IabHelper.OnConsumeFinishedListener listener) {
        Log.d(TAG, "consume " + purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(0));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == this.requestCode;
    }
}
