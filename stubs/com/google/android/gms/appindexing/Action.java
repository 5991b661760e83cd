/*
 * Stand-in for Google Play services' App Indexing Action, compiled with the app in place of the
 * library: the page-view action that AppIndexApi.start/end take. It carries nothing, since the
 * stand-in AppIndexApi reports nothing.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
