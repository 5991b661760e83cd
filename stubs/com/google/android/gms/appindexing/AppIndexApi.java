/*
 * Stand-in for Google Play services' AppIndexApi, compiled with the app in place of the
 * library. start and end would report the start and end of a page view; the stand-in reports
 * nothing.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexApi {

    AppIndexApi() {
    }

    public void start(GoogleApiClient client, Action action) {
    }

    public void end(GoogleApiClient client, Action action) {
    }
}
