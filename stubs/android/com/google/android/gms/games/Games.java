// Stand-in for Play Games (play-services-games is not served): unlocks are logged and the
// achievements screen is named by its intent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "Games.API";

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            Log.d("Games", "unlock " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
