// Stand-in for the Vungle ad network, which is not served: it logs what it is asked and shows no ad.
package com.vungle.sdk;

import android.content.Context;
import android.util.Log;

public class VunglePub {
    private static final String TAG = "Vungle";

    public interface EventListener {
        void onVungleView(double watchedSeconds, double totalSeconds);

        void onVungleAdStart();

        void onVungleAdEnd();
    }

    public static void init(Context context, String appId) {
        Log.d(TAG, "init " + appId);
    }

    public static void setEventListener(EventListener listener) {
        Log.d(TAG, "setEventListener " + listener.getClass().getSimpleName());
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }
}
