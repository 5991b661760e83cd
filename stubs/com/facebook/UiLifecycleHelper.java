/*
 * Stand-in for the Facebook SDK's UiLifecycleHelper, compiled with the app in place of the SDK.
 * It does nothing: the stand-in dialogs complete at once, so no dialog call is ever left
 * pending for this helper to finish later.
 */
package com.facebook;

import android.app.Activity;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
    }
}
