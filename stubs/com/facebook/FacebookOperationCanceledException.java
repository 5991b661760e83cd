/*
 * Stand-in for the Facebook SDK's FacebookOperationCanceledException: the error a dialog reports
 * when the user cancels it. The app only tests for it with instanceof; the stand-in dialogs
 * never cancel.
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
