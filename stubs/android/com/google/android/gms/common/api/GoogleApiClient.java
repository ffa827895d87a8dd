// Stand-in for the Google API client: it stands before play-services-basement's own class, which
// cannot take the stand-in Games API. connect signs in at once and reports connected.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class GoogleApiClient {
    private ConnectionCallbacks callbacks;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            Log.d("Games", "addApi " + api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        Log.d("Games", "signed in");
        callbacks.onConnected(null);
    }
}
