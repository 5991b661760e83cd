/*
 * Stand-in for Google Play services' GoogleApiClient, compiled with the app in place of the
 * library. It talks to no service: connect() and disconnect() only record whether the client
 * is connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private boolean mConnected;

    private GoogleApiClient() {
    }

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
