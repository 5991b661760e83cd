/*
 * Stand-in for the Facebook SDK's WebDialog (the app-requests dialog that invites friends),
 * compiled with the app in place of the SDK. No dialog appears and nothing is sent: show()
 * completes at once with the answer that the JVM system property "facebook.request_answer" names,
 * read at the moment of the call: unset or "sent", a Bundle whose "request" is "stand-in-request"
 * and no error; "closed", an empty Bundle and no error (closed with nothing sent); "cancel", a
 * FacebookOperationCanceledException; "error", a FacebookException.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {

    /** The request id that show() reports. */
    private static final String REQUEST_ID = "stand-in-request";

    /** The JVM system property that names show()'s answer. */
    public static final String ANSWER_PROPERTY = "facebook.request_answer";

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final OnCompleteListener mListener;

    private WebDialog(OnCompleteListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mListener != null) {
            String answer = System.getProperty(ANSWER_PROPERTY, "sent");
            if (answer.equals("cancel")) {
                mListener.onComplete(null, new FacebookOperationCanceledException("The user cancelled the request"));
            } else if (answer.equals("error")) {
                mListener.onComplete(null, new FacebookException("The request failed"));
            } else {
                Bundle values = new Bundle();
                if (!answer.equals("closed")) {
                    values.putString("request", REQUEST_ID);
                }
                mListener.onComplete(values, null);
            }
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
