/*
 * Stand-in for the Facebook SDK's FacebookDialog (the share dialog), compiled with the app in
 * place of the SDK. Nothing is posted anywhere: present() only logs the link under the tag
 * "FacebookDialog" and returns a PendingCall that is already complete.
 */
package com.facebook.widget;

import android.app.Activity;
import android.util.Log;

public class FacebookDialog {

    private final String mLink;

    private FacebookDialog(String link) {
        mLink = link;
    }

    public PendingCall present() {
        Log.d("FacebookDialog", "Shared link: " + mLink);
        return new PendingCall();
    }

    /** The call present() returns; the stand-in's calls are complete when returned. */
    public static class PendingCall {
    }

    public static class ShareDialogBuilder {
        private String mLink;

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            mLink = link;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(mLink);
        }
    }
}
