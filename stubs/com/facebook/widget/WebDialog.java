/*
 * Stand-in for the Facebook SDK's WebDialog (the app-requests dialog that invites friends),
 * compiled with the app in place of the SDK. No dialog appears and nothing is sent: show()
 * completes at once, always as a sent request, calling the OnCompleteListener with a Bundle
 * whose "request" is "stand-in-request" and no error.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

    /** The request id that show() reports. */
    private static final String REQUEST_ID = "stand-in-request";

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener mListener;

    private WebDialog(OnCompleteListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mListener != null) {
            Bundle values = new Bundle();
            values.putString("request", REQUEST_ID);
            mListener.onComplete(values, null);
        }
    }

    public static class RequestsDialogBuilder {
        private OnCompleteListener mListener;

        public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mListener);
        }
    }
}
