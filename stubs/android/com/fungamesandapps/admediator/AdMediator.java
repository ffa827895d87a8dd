// Stand-in for the ad mediation library, which is not served: it logs what it is asked and shows no ad.
package com.fungamesandapps.admediator;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

public class AdMediator {
    private static final String TAG = "AdMediator";

    public void initAdNetworks(String packageName, Activity activity, boolean flag) throws IOException {
        Log.d(TAG, "initAdNetworks " + packageName + " " + flag);
    }

    public void showInterstitial(boolean flag) {
        Log.d(TAG, "showInterstitial " + flag);
    }

    public void showVideo() {
        Log.d(TAG, "showVideo");
    }
}
