/*
 * Stand-in for Google Play services' Api, compiled with the app in place of the library: the
 * token of one API (here only AppIndex.API) that GoogleApiClient.Builder.addApi takes. It holds
 * nothing.
 */
package com.google.android.gms.common.api;

public final class Api {
}
