/*
 * Stand-in for Google Play services' AppIndex (App Indexing), compiled with the app in place of
 * the library: the API token for GoogleApiClient.Builder.addApi and the AppIndexApi whose
 * start/end calls report page views (to nothing, in the stand-in).
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api();

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
