/*
 * Stand-in for the Facebook SDK's Session (sign-in), compiled with the app in place of the SDK.
 * No Facebook app, login screen or network is involved: openActiveSession opens a session whose
 * access token is the JVM system property "facebook.access_token", read at the moment of the
 * call. With that property unset or empty, opening fails: the session stays closed and the
 * callback gets a FacebookException that says so. The callback runs before openActiveSession
 * returns.
 */
package com.facebook;

import android.app.Activity;

public class Session {

    /** The JVM system property that holds the access token of the signed-in Facebook user. */
    public static final String ACCESS_TOKEN_PROPERTY = "facebook.access_token";

    /** Told once whether the session opened (exception null) or failed. */
    public interface StatusCallback {
        void call(Session session, Exception exception);
    }

    private final String mAccessToken;

    private Session(String accessToken) {
        mAccessToken = accessToken;
    }

    /**
     * Signs in and reports the outcome to callback. Returns the session, open or closed.
     */
    public static Session openActiveSession(Activity activity, StatusCallback callback) {
        String token = System.getProperty(ACCESS_TOKEN_PROPERTY);
        if (token == null || token.isEmpty()) {
            Session session = new Session(null);
            callback.call(session, new FacebookException(
                    "Facebook sign-in failed: no access token (system property " + ACCESS_TOKEN_PROPERTY + " is not set)"));
            return session;
        }
        Session session = new Session(token);
        callback.call(session, null);
        return session;
    }

    public boolean isOpened() {
        return mAccessToken != null;
    }

    /** The access token, or null when the session did not open. */
    public String getAccessToken() {
        return mAccessToken;
    }
}
